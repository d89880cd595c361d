package com.norletor.sharedlobby.db;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.norletor.sharedlobby.LobbyEntry;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;

/**
 * LobbyEntry made from the cursor's current row. The row is copied when the entry is built, so the
 * cursor may move on or close afterwards. Images go through the stream methods of the subclass.
 */
public abstract class CursorLobbyEntry implements LobbyEntry {
    private static final String TAG = "CursorLobbyEntry";
    private static final String WHITEBOARD_PREFIX = "Whiteboard ";

    protected Context context;
    protected long id;
    protected String description;
    protected String groupName;
    protected String path;
    protected long lastModified;
    protected long thumbnailTimestamp;
    protected int contentProgress;
    protected boolean autosave;

    public CursorLobbyEntry(Context context, Cursor cursor) {
        this.context = context;
        id = readLong(cursor, LobbySQLiteStore.COLUMN_ID);
        description = readString(cursor, LobbySQLiteStore.COLUMN_SHORT_DESC);
        groupName = readString(cursor, LobbySQLiteStore.COLUMN_GROUP_NAME);
        path = readString(cursor, LobbySQLiteStore.COLUMN_PATH);
        lastModified = readLong(cursor, LobbySQLiteStore.COLUMN_MODIFIED_DATE);
        thumbnailTimestamp = readLong(cursor, LobbySQLiteStore.COLUMN_THUMBNAIL_TIMESTAMP);
        int progressIndex = cursor.getColumnIndex(LobbySQLiteStore.COLUMN_CONTENT_PROGRESS);
        contentProgress = progressIndex < 0 ? CONTENT_PROGRESS_NOT_SUPPORTED : cursor.getInt(progressIndex);
        int autosaveIndex = cursor.getColumnIndex(LobbySQLiteStore.COLUMN_AUTOSAVE_DATE);
        autosave = autosaveIndex >= 0 && !cursor.isNull(autosaveIndex);
    }

    private static long readLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    private static String readString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getDescriptionWithPrefix() {
        return getDescriptionWithPrefix(false);
    }

    @Override
    public String getDescriptionWithPrefix(boolean includeTimestamp) {
        String text = WHITEBOARD_PREFIX + description;
        if (includeTimestamp) {
            text += " " + DateFormat.getDateTimeInstance().format(getLastModified());
        }
        return text;
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    @Override
    public long getID() {
        return id;
    }

    @Override
    public long getThumbnailTimestamp() {
        return thumbnailTimestamp;
    }

    @Override
    public Date getLastModified() {
        return new Date(lastModified);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public int getContentProgress() {
        return contentProgress;
    }

    @Override
    public boolean isAutosave() {
        return autosave;
    }

    /**
     * Null when the entry has no thumbnail.
     */
    @Override
    public Bitmap getThumbnail(int maxWidth, int maxHeight) {
        Bitmap bitmap;
        try {
            bitmap = decode(getThumbnailStream());
        } catch (IOException e) {
            Log.d(TAG, "No thumbnail for entry " + id + ": " + e);
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, maxWidth, maxHeight);
        if (thumbnail != bitmap) {
            bitmap.recycle();
        }
        return thumbnail;
    }

    @Override
    public boolean writeThumbnail(Bitmap thumbnail) {
        return writeThumbnail(toPng(thumbnail));
    }

    @Override
    public boolean writeImageToFile(Bitmap image, String fileName) {
        return writeStreamToFile(toPng(image), fileName);
    }

    /**
     * Null when the file is missing or holds no image.
     */
    @Override
    public Bitmap getImageFromFile(String fileName) {
        try {
            return decode(getFileStream(fileName));
        } catch (IOException e) {
            Log.d(TAG, "No image " + fileName + " for entry " + id + ": " + e);
            return null;
        }
    }

    private static InputStream toPng(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 0, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    private static Bitmap decode(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream stream = new BufferedInputStream(in)) {
            return BitmapFactory.decodeStream(stream);
        }
    }
}

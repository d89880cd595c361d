/*
 * Represents a lobby entry that holds only its URI and a content resolver. Every getter queries
 * the provider afresh, so values reflect the row's current state and nothing is cached. Column
 * reads share one pattern: query the entry URI, move to the first row, find a column by name, and
 * close the cursor in a finally block. Writes of content, thumbnails and named files open the
 * output stream synchronously and then hand the copy to a background TransferThread, so those
 * methods return before the data is written. Description, path, autosave and metadata changes are
 * plain resolver updates.
 */
package com.norletor.sharedlobby.cpi;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Log;

import com.norletor.sharedlobby.LobbyEntry;
import com.norletor.sharedlobby.util.TransferThread;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Implementation of a LobbyEntry that queries the content resolver on each access.
 */
public class ContentProviderLazyLoadCursorLobbyEntry implements LobbyEntry {
    /**
     * The only identity this object has. getID parses the id from the last path segment of this
     * URI, and all content, thumbnail, file, transfer and metadata URIs are derived from it.
     */
    private final Uri entryUri;
    private final ContentResolver resolver;

    private static final String TAG = "LazyLoadCursorEntry";
    private static final String SCREENSHOT_PREFIX = "Screenshot ";
    private static final String WHITEBOARD_PREFIX = "Whiteboard ";
    
    public ContentProviderLazyLoadCursorLobbyEntry(ContentResolver resolver, Uri entryUri){
        this.resolver = resolver;
        this.entryUri = entryUri;
    }

    /**
     * Check if the resource exists in the content provider.
     * 
     * @return true if the content provider returns at least one row for this lobby entry.  False otherwise.
     */
    public boolean exists(){
        Cursor cursor = null;
        try{
            // Any returned row counts as existing. A null cursor is treated as absent.
            cursor = resolver.query(entryUri, null, null, null, null);
            if(cursor == null) return false;
            return cursor.getCount() > 0;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    public Uri getEntryUri(){
        return entryUri;
    }

    /**
     * Returns null when the provider gives no cursor, when the column is missing, or when there
     * are no rows. The column is looked up before moving to the first row.
     */
    protected String getStringColumn(String columnName){
        Cursor cursor = null;
        try{
            cursor = resolver.query(entryUri, null, null, null, null);
            if(cursor == null) return null;
            int columnId = cursor.getColumnIndex(columnName);
            if(columnId < 0) return null;
            if(!cursor.moveToFirst()) return null;
            return cursor.getString(columnId);
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }        
    }

    @Override
    public String getGroupName(){
        return getStringColumn("GroupName");
    }

    @Override
    public Date getLastModified(){
        Cursor cursor = null;
        try{
            cursor = resolver.query(entryUri, null, null, null, null);
            if(cursor == null) return null;
            
            if(!cursor.moveToFirst()) return null;
            int columnId = cursor.getColumnIndex("ModifiedDate");
            if(columnId < 0) return null;
            // The stored long is passed straight to Date, which takes milliseconds since the
            // epoch. ContentProviderLobby.createEntry stores System.currentTimeMillis() when no
            // time is given.
            long time = cursor.getLong(columnId);
            return new Date(time);
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    @Override
    public long getThumbnailTimestamp(){
        Cursor cursor = null;
        try{
            cursor = resolver.query(entryUri, null, null, null, null);
            // Returns 0 as the "no timestamp" value for a null cursor, an empty result, or a
            // missing ThumbnailModifiedDate column.
            if(cursor == null) return 0;
            
            if(!cursor.moveToFirst()) return 0;
            int columnId = cursor.getColumnIndex("ThumbnailModifiedDate");
            if(columnId < 0) return 0;
            return cursor.getLong(columnId);
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }
    
    @Override
    public long getID(){
        return ContentUris.parseId(entryUri);
    }

    /**
     * Retrieves the description for this lobby entry
     * 
     * @return String description of the entry
     */
    @Override
    public String getDescription(){
        Cursor cursor = null;
        try{
            cursor = resolver.query(entryUri, null, null, null, null);
            // Returns null when the provider gives no cursor or the entry row is gone.
            if(cursor == null) return null;
            
            if(!cursor.moveToFirst()) return null;
            int columnId = cursor.getColumnIndex("ShortDesc");
            return cursor.getString(columnId);
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    @Override
    public String getDescriptionWithPrefix() {
        return getDescriptionWithPrefix(false);
    }

    @Override
    public String getDescriptionWithPrefix(boolean isScreenshot) {
        Cursor cursor = null;
        try{
            cursor = resolver.query(entryUri, null, null, null, null);
            if(cursor == null) return null;
            
            if(!cursor.moveToFirst()) return null;
            int columnId = cursor.getColumnIndex("ShortDesc");
            String desc = cursor.getString(columnId);
            
            // Example: a description of "Meeting" gives "Screenshot Meeting" when isScreenshot is
            // true. The no-argument overload passes false and gives "Whiteboard Meeting". A null
            // description is concatenated as the text "null".
            return (isScreenshot ? SCREENSHOT_PREFIX : WHITEBOARD_PREFIX) + desc;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    @Override
    public void setDescription(String description){
        ContentValues cv = new ContentValues();
        cv.put("ShortDesc", description);
        // There is no local copy to refresh; the next getDescription re-queries the row and sees
        // this value.
        resolver.update(entryUri, cv, null, null);
    }

    @Override
    public String getPath(){
        Cursor cursor = null;
        try{
            cursor = resolver.query(entryUri, null, null, null, null);
            if(cursor == null) return null;
            
            if(!cursor.moveToFirst()) return null;
            int columnId = cursor.getColumnIndex("Path");
            return cursor.getString(columnId);
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }
    
    @Override
    public void setPath(String path){
        ContentValues cv = new ContentValues();
        cv.put("Path", path);
        resolver.update(entryUri, cv, null, null);
    }

    @Override
    public InputStream getThumbnailStream(){
        Uri thumbnailUri = LobbyContentProviderUtils.thumbnailURIFromEntryURI(entryUri);
        try{
            // A missing thumbnail yields null instead of an exception, so callers such as
            // getThumbnail receive null.
            return resolver.openInputStream(thumbnailUri);
        }catch(FileNotFoundException e){
            return null;
        }
    }
    
    @Override
    public InputStream getFileStream(String filename){
        Uri fileUri = LobbyContentProviderUtils.fileUriFromEntryUri(entryUri, filename);
        try{
            return resolver.openInputStream(fileUri);
        }catch(FileNotFoundException e){
            return null;
        }
    }

    /**
     * Retrieves the thumbnail and resizes it.
     * @param width The max width of the thumbnail.
     * @param height The max height of the thumbnail.
     * @return The resized bitmap.
     */
    @Override
    public Bitmap getThumbnail(int width, int height){
        InputStream thumbnailStream = getThumbnailStream();
        // Decodes the full image first. BitmapFactory returns null for undecodable data, and that
        // null is returned after the stream is closed.
        Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(thumbnailStream));
        closeQuietly(thumbnailStream);
        if(bitmap == null) return null;
        // extractThumbnail center-crops and scales to the requested width and height. The
        // full-size decode is recycled afterwards to release its pixel memory.
        Bitmap retVal =ThumbnailUtils.extractThumbnail(bitmap, width, height);
        bitmap.recycle();
        return retVal;
    }
    
    @Override
    public boolean writeContent(InputStream stream){
        Uri contentURI = LobbyContentProviderUtils.contentURIfromEntryURI(entryUri);
        
        try{
            // The output stream is opened on the calling thread, and the copy runs on a
            // TransferThread. This method returns true on every path, including the logged
            // failures, so true does not mean the content was written.
            OutputStream os = resolver.openOutputStream(contentURI);
            if(stream == null || os == null){
                Log.d(TAG, "Unable to write content.  Null stream.");
                if(os != null) os.close();
            } else {
                // Returns before the transfer finishes, so a reader opening the content right away
                // may see partial data.
                new TransferThread(stream, os).start();
            }
        }catch(Exception ex){
            Log.e(TAG, "Unable to write content: ",  ex);
        }
        
        return true;
    }

    @Override
    public boolean writeThumbnail(InputStream stream){
        Uri thumbnailURI = LobbyContentProviderUtils.thumbnailURIFromEntryURI(entryUri);
        
        try{
            OutputStream os = resolver.openOutputStream(thumbnailURI);
            // If the input or the output is null, the opened side is closed and the method still
            // returns true. Only a FileNotFoundException from opening the stream produces false.
            if(stream == null || os == null){
                Log.d(TAG, "Unable to write thumbnail.  Null stream.");
                closeQuietly(os);
            } else {
                new TransferThread(stream, os).start();
            }
            
            return true;
        }catch(FileNotFoundException e){
            Log.e(TAG, "Unable to write thumbnail image: ", e);
            return false;
        }
    }

    @Override
    public boolean writeThumbnail(Bitmap bmp){
        ByteArrayOutputStream thumbOS = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 does not reduce quality. The whole encoded
        // image is held in memory before it is passed to writeThumbnail.
        bmp.compress(Bitmap.CompressFormat.PNG, 0, thumbOS);
        ByteArrayInputStream thumbIS = new ByteArrayInputStream(thumbOS.toByteArray());
        return writeThumbnail(thumbIS);
    }

    @Override
    public InputStream getContent() throws IOException {
        Uri contentUri = LobbyContentProviderUtils.contentURIfromEntryURI(entryUri);
        return resolver.openInputStream(contentUri);
    }

    @Override
    public OutputStream continueContent(boolean fullAppend) throws IOException {
        String mode = fullAppend ? "wa" : "w";
        Uri uri = LobbyContentProviderUtils.contentURIfromEntryURI(entryUri);
        return resolver.openOutputStream(uri, mode);
    }
    
    @Override
    public OutputStream writeContent(Integer expectedSize) throws IOException {
        // The expected size is recorded on the entry row before the transfer stream is opened, so
        // the provider already has it when bytes arrive. Passing null skips this update.
        if(expectedSize != null){
            ContentValues cv = new ContentValues();
            cv.put("ExpectedContentSize", expectedSize);
            resolver.update(entryUri, cv, null, null);
        }
        // Writes go to the transfer URI, not the content URI that getContent and continueContent
        // use.
        Uri uri = LobbyContentProviderUtils.contentTransferURIFromEntryURI(entryUri);
        return resolver.openOutputStream(uri, "w");
    }

    // Autosave actions: 1 = begin, 2 = commit, 3 = revert
    @Override
    public boolean beginAutosave() {
        ContentValues cv = new ContentValues();
        cv.put("autosaveAction", 1);
        // Unlike commit and revert, this result reports whether the provider changed any row.
        int updateCount = resolver.update(entryUri, cv, null, null);
        return updateCount > 0;
    }
    @Override
    public boolean isAutosave() {
        Cursor cursor = null;
        try{
            cursor = resolver.query(entryUri, null, null, null, null);
            if(cursor == null) return false;
            
            if(!cursor.moveToFirst()) return false;
            // Autosave state comes from the AutosaveModifiedDate column being non-null, not from
            // any flag kept by this object.
            int columnId = cursor.getColumnIndex("AutosaveModifiedDate");
            return columnId >= 0 && !cursor.isNull(columnId);

        }finally{
            if(cursor != null) cursor.close();
        }        
    }

    @Override
    public void commitAutosave() {
        ContentValues cv = new ContentValues();
        cv.put("autosaveAction", 2);
        resolver.update(entryUri, cv, null, null);
    }
    
    @Override
    public void revertAutosave() {
        ContentValues cv = new ContentValues();
        cv.put("autosaveAction", 3);
        resolver.update(entryUri, cv, null, null);    
    }
    
    // Returns -2 when no progress is available
    @Override
    public int getContentProgress() {
        Cursor cursor = null;
        try{
            cursor = resolver.query(entryUri, null, null, null, null);
            // -2 marks "no progress" for a null cursor, a missing contentProgress column, or no
            // row. Any other value is returned exactly as stored.
            if(cursor == null) return -2;
            
            int columnId = cursor.getColumnIndex("contentProgress");
            if(columnId < 0) return -2;
            if(!cursor.moveToFirst()) return -2;
            return cursor.getInt(columnId);
        }finally{
            if(cursor != null) cursor.close();
        }        
    }
    
    @Override
    public void writeMetadata(String key, String value){
        Uri uri = LobbyContentProviderUtils.metadataUriFromEntryUri(entryUri);
        ContentValues cv = new ContentValues();
        cv.put("value", value);
        String[] parms = {key};
        String where = "name= ?";
        
        // A null value deletes the key's row. Otherwise the code updates first and inserts only if
        // no row matched, so each key keeps at most one row written through this method.
        if(value == null){
            resolver.delete(uri, where, parms);
        }else{
            int updateCount = resolver.update(uri, cv, where, parms);
            if(updateCount == 0){
                cv = new ContentValues();
                cv.put("name", key);
                cv.put("value", value);
                resolver.insert(uri, cv);
            }
        }
    }
    
    @Override
    public boolean writeImageToFile(Bitmap bmp, String name){
        ByteArrayOutputStream thumbOS = new ByteArrayOutputStream();
        // Encodes to PNG in memory, then goes through writeStreamToFile, so the file write is
        // asynchronous too.
        bmp.compress(Bitmap.CompressFormat.PNG, 0, thumbOS);
        ByteArrayInputStream thumbIS = new ByteArrayInputStream(thumbOS.toByteArray());
        return writeStreamToFile(thumbIS, name);
    }

    @Override
    public boolean writeStreamToFile(InputStream stream, String name){
        Uri fileUri = LobbyContentProviderUtils.fileUriFromEntryUri(entryUri, name);
        
        try{
            OutputStream os = resolver.openOutputStream(fileUri);
            if(stream == null || os == null){
                Log.d(TAG, "Unable to write image.  Null stream.");
                closeQuietly(os);
            } else {
                // The copy continues in the background after true is returned.
                new TransferThread(stream, os).start();
            }
            
            return true;
        }catch(FileNotFoundException e){
            Log.e(TAG, "Unable to write image: ", e);
            return false;
        }
    }

    @Override
    public Bitmap getImageFromFile(String name){
        InputStream stream = getFileStream(name);
        // Returns null when the file is missing or cannot be decoded. The stream is closed after
        // decoding.
        Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(stream));
        closeQuietly(stream);
        return bitmap;
    }

    /**
     * Accepts null so callers can pass a stream that failed to open. A failure while closing is
     * only logged.
     */
    private static void closeQuietly(Closeable in){
        if(in == null) return;
        try{
            in.close();
        }catch(IOException e){
            Log.w(TAG, "Unable to close stream", e);
        }
    }
    
    @Override
    public String readMetadata(String key) {
        Uri uri = LobbyContentProviderUtils.metadataUriFromEntryUri(entryUri);
        String[] parms = {key};
        
        String where = "name= ?";
        String[] projection = {"value"};
        Cursor cursor = null;
        try{
            // Only the first matching row's value is returned. The cursor is closed on every path.
            cursor = resolver.query(uri, projection, where, parms, null);
            if(cursor == null) return null;
            if(!cursor.moveToFirst()) return null;
            int columnId = cursor.getColumnIndex("value");
            if(columnId < 0) return null;
            return cursor.getString(columnId);
        }finally{
            if(cursor != null) cursor.close();
        }        
    }

    @Override
    public boolean delete() {
        // True only when the provider reports at least one deleted row.
        return resolver.delete(entryUri, null, null) > 0;
    }
}

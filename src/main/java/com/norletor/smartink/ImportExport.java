/*
 * Moves ink between a whiteboard page and stored notebook files. importToWhiteboard turns stroke
 * stream bytes into annotation records and inserts them into a page, waiting on each insert.
 * saveToNotebook works out the canvas bounds, exports the page's annotation records to a stroke
 * stream, and renders and crops a thumbnail. It then passes all of it to NotebookExporter along
 * with a file name and a target directory. The static flag isFileAlreadyConverted is cleared at
 * the start of every save and set when the export yields no stroke bytes, so callers read it right
 * after saveToNotebook returns.
 */
package com.norletor.smartink;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.norletor.bindings.cwbdocument.AnnotationRecordListHandle;
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.RecordVersion;
import com.norletor.bindings.strokesexporter.StrokeExporter;
import com.norletor.bindings.strokesexporter.StrokeImporter;
import com.norletor.bindings.whiteboard.DirectAccessBitmapFactory;
import com.norletor.bindings.whiteboard.IDirectAccessBitmap;
import com.norletor.bindings.whiteboard.IPagePreview;
import com.norletor.bindings.whiteboard.IWhiteboard;
import com.norletor.commonframework.SMARTDirs;
import com.norletor.iq.featureflags.SMARTUserHandle;
import com.norletor.sharedlobby.LobbyEntry;
import com.norletor.sharedlobby.cpi.ContentProviderLobbySource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

class ImportExport {

    private static final String TAG = "ImportExport";
    /**
     * Thumbnail render size; saveToNotebook then cuts CCB_THUMBNAIL_WIDTH columns off the left, so
     * the stored thumbnail is 620 by 360.
     */
    private static final int THUMBNAIL_WIDTH = 640;
    private static final int THUMBNAIL_HEIGHT = 360;
    private static final int CCB_THUMBNAIL_WIDTH = 20;
    private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.WEBP;

    /**
     * Patterns that build generated file names; they use dashes where the recognition patterns
     * below use slashes and colons.
     */
    private static final SimpleDateFormat DATE_FORMAT_12 = new SimpleDateFormat(
            "MM-dd-yy hh-mm-ss a", Locale.ENGLISH);
    private static final SimpleDateFormat DATE_FORMAT_24 = new SimpleDateFormat(
            "MM-dd-yy HH-mm-ss", Locale.ENGLISH);
    /**
     * Used only to recognize notebook names that are timestamps, so such names get replaced by a
     * freshly generated one.
     */
    private static final SimpleDateFormat DATE_FORMAT_12_KAPP = new SimpleDateFormat(
            "M/dd/yy hh:mm:ss a", Locale.ENGLISH);
    private static final SimpleDateFormat DATE_FORMAT_24_KAPP = new SimpleDateFormat(
            "M/dd/yy HH:mm:ss", Locale.ENGLISH);

    private static final String METADATA_VIEWPORT = "Viewport";
    private static final Uri BASE_URI = Uri.parse("content://com.norletor.enw.kapp.whiteboard");

    public static boolean isFileAlreadyConverted = false;

    static int importToWhiteboard(byte[] inkFileBytes, IWhiteboard whiteboard, UUID ioTargetPageId) {
        StrokeImporter importer = new StrokeImporter();
        // Each long is a raw reference to one annotation record; null or empty input disposes the
        // importer and returns 0.
        long[] annotationRecordLists = importer.getStrokeRefsFromKappStreamBytes(inkFileBytes);
        if (annotationRecordLists == null || annotationRecordLists.length == 0) {
            importer.dispose();
            return 0;
        }

        int annotationRecordsInserted=0;
        //add in reverse order
        for(int i=annotationRecordLists.length-1;i>=0;i--){
            final CwbAnnotationRecordHandle annotationRecordHandle=new CwbAnnotationRecordHandle(annotationRecordLists[i], RecordVersion.V1);
            // Each insert is awaited before the next one starts; a failed insert is logged and not
            // counted, so five records with one failure return 4.
            Future<Void> insertAnnotationRecord = whiteboard.getDocument().getDocumentGateway().insertAnnotationRecord(annotationRecordHandle, ioTargetPageId, false);
            try {
                insertAnnotationRecord.get();
                annotationRecordsInserted++;
            } catch (Exception e) {
                Log.d("SMARTInkDebug", "insert annotation exception: "+e.getMessage());
            }
        }

        importer.dispose();

        return annotationRecordsInserted;
    }

    /**
     * Reads the final path segment as the numeric id, so a URI ending in /entries/42 gives 42; a
     * non-numeric last segment throws NumberFormatException.
     */
    private static long getIDFromUri(Uri uri) {
        List<String> path = uri.getPathSegments();
        int idSegment = path.size()-1;
        return Long.parseLong(path.get(idSegment));
    }

    /**
     * Renders the canvasBounds area of the page into a new width-by-height ARGB bitmap. It returns
     * null for a null page or when rendering reports false; if waiting on rendering throws, the
     * bitmap is returned as it stands. finishCanvasImageGeneration is awaited on every path after
     * a render attempt, and the direct-access wrapper is disposed before returning.
     */
    private static Bitmap generateThumbnailBitmap(int width, int height, RectF canvasBounds, IWhiteboard whiteboard, UUID pageId) throws ExecutionException, InterruptedException {
        if (pageId == null) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        IDirectAccessBitmap directAccessBitmap = DirectAccessBitmapFactory.instance().createBitmap(bitmap);

        IPagePreview pagePreview = whiteboard.getPagePreview();
        Future<Boolean> generateCanvasImage = pagePreview.generateCanvasImage(pageId, canvasBounds, directAccessBitmap);
        try {
            boolean result = generateCanvasImage.get();
            if (result == false) {
                Log.d(TAG, "generateCanvasImage failed!");
                bitmap = null;
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception generating page preview.", e);
        }
        Future<Void> finishCanvasImageGeneration = pagePreview.finishCanvasImageGeneration();
        try {
            finishCanvasImageGeneration.get();
        } catch (Exception e) {
            Log.d(TAG, "Exception finishing image generation.", e);
        }
        if (directAccessBitmap != null) {
            directAccessBitmap.dispose();
        }
        return bitmap;
    }

    private static ByteArrayOutputStream compressBitmapToStream (Bitmap bm) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(COMPRESS_FORMAT, 100, stream);
        return stream;
    }

    /**
     * Decodes the stream's bytes back into a bitmap; BitmapFactory returns null when the bytes are
     * not a decodable image.
     */
    private static Bitmap byteStreamToBitmap (ByteArrayOutputStream stream) {
        byte[] byteArray = stream.toByteArray();
        try {stream.close();} catch (IOException e) {e.printStackTrace();}
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    public static ContentValues saveToNotebook(Context context, IWhiteboard whiteboard, UUID pageId, Bitmap backgroundBitmap, String originalCcbFilepath, boolean isAddingToFavourites ,String kappNotebookName, long lobbyEntryId) throws ExecutionException, InterruptedException {

        // Cleared first so a value from an earlier save never carries into this one.
        isFileAlreadyConverted = false;

        float right = 1860.0f;
        float bottom = 1080.0f; // default viewport values

        try {
            if (backgroundBitmap != null) {
                // The viewport is 60 pixels narrower than the background, so a 1920 by 1080
                // background gives 1860 by 1080, the same as the defaults.
                right = backgroundBitmap.getWidth() - 60;
                bottom = backgroundBitmap.getHeight();
            } else {
                // Without a background, the lobby entry's Viewport metadata supplies the bounds;
                // any exception in this block keeps the defaults.
                LobbyEntry entry = new ContentProviderLobbySource(context, BASE_URI).queryItem(lobbyEntryId);
                RectF readViewport = getViewport(entry);
                if (readViewport != null) {
                    right = readViewport.right;
                    bottom = readViewport.bottom;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error retrieving viewport dimensions - using defaults");
        }
        RectF canvasBounds = new RectF(0f, 0f, right, bottom);
        Log.d(TAG, "Saving to NB - viewport rect is " + canvasBounds);

        StrokeExporter exporter = new StrokeExporter();
        ByteArrayInputStream stream = null;

        // With no page, nothing is exported and a null stream reaches NotebookExporter.
        if (pageId != null){
            Future<AnnotationRecordListHandle> annotationRecords = whiteboard.getDocument().getDocumentGateway().getAnnotationRecords(pageId);
            AnnotationRecordListHandle annotationRecordListHandle = null;
            try {
                annotationRecordListHandle = annotationRecords.get();
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
                // If the records cannot be fetched, the save stops with null before any thumbnail
                // is made.
                return null;
            }
            byte[] streambytes =  exporter.convertAnnotListToStrokes(annotationRecordListHandle);
            if (streambytes != null) {
                Log.d(TAG, "stream is not null, try to convert");
                stream = new ByteArrayInputStream(streambytes) ;
            }else{
                // No stroke bytes from the export marks the source as already converted, which the
                // caller checks after the save.
                isFileAlreadyConverted = true;
            }
            annotationRecordListHandle.release();
        }
        NotebookExporter notebookExporter = new NotebookExporter();
        // A failed render falls back to a blank bitmap of the same size, so cropping always has
        // input.
        Bitmap thumbnail = generateThumbnailBitmap(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, canvasBounds, whiteboard, pageId);
        if (thumbnail == null) {
            thumbnail = Bitmap.createBitmap(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, Bitmap.Config.ARGB_8888);
        }
        Bitmap thumbnailCopy = thumbnail.copy(Bitmap.Config.ARGB_8888,true);
        thumbnail.recycle();
        // Cuts the leftmost 20 columns: from a 640 by 360 copy this keeps x 20 to 639, giving a
        // 620 by 360 image.
        Bitmap cropThumbnail = Bitmap.createBitmap(thumbnailCopy, CCB_THUMBNAIL_WIDTH, 0, thumbnailCopy.getWidth()-CCB_THUMBNAIL_WIDTH, thumbnailCopy.getHeight());
        thumbnailCopy.recycle();
        // The file goes to the original path when one is given and otherwise to the directory from
        // getPath; the canvas height is passed along with the bitmaps.
        ContentValues contentvalue = notebookExporter.exportAll(stream, context, cropThumbnail,  backgroundBitmap, getFileName(context, kappNotebookName),  originalCcbFilepath == null ? getPath() : originalCcbFilepath, isAddingToFavourites, canvasBounds.height());

        cropThumbnail.recycle();

        return contentvalue;
    }

    /**
     * Expects the Viewport metadata as four comma-separated floats in left, top, right, bottom
     * order, such as "0,0,1860,1080"; a missing value, a wrong count or a bad number returns null.
     */
    private static RectF getViewport(LobbyEntry entry) {
        String readViewport = entry.readMetadata(METADATA_VIEWPORT);
        Log.d(TAG, "viewport str: " + readViewport);
        if (readViewport == null) {
            return null;
        }
        String[] v = readViewport.split(",");
        if (v.length != 4) {
            return null;
        }
        try {
            return new RectF(
                    Float.parseFloat(v[0]),
                    Float.parseFloat(v[1]),
                    Float.parseFloat(v[2]),
                    Float.parseFloat(v[3]));
        } catch(NumberFormatException e) {
            Log.d(TAG, "Format exception parsing string", e);
            return null;
        }
    }
    /**
     * Null names and names that parse as timestamps are replaced by the current time. That time is
     * formatted 12-hour when the system TIME_12_24 setting is 12 or unset, and 24-hour for any
     * other value. Other names keep their text with each slash turned into a dash, so "Math/Notes"
     * becomes "Math-Notes".
     */
    private static String getFileName(Context context, String kappNotebookName) {
        if (kappNotebookName == null || isKappFileName(kappNotebookName)) {
            if (Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.TIME_12_24,
                    12) == 12) { // 24: 24 hr format ; otherwise 12 hr
                return DATE_FORMAT_12.format(new Date());
            } else {
                return DATE_FORMAT_24.format(new Date());
            }
        }
        else {
            return kappNotebookName.replace("/", "-");
        }
    }

    /**
     * Strict parsing tries the 12-hour pattern, then the 24-hour one, and reports true if either
     * succeeds; parse(String) needs a match only at the start, so trailing text after a valid
     * timestamp still counts.
     */
    private static boolean isKappFileName(String kappNotebookName) {

        DATE_FORMAT_12_KAPP.setLenient(false);//strict parsing
        DATE_FORMAT_24_KAPP.setLenient(false);//strict parsing
        try {
            DATE_FORMAT_12_KAPP.parse(kappNotebookName);
        } catch (ParseException e) {
            e.printStackTrace();
            try {
                DATE_FORMAT_24_KAPP.parse(kappNotebookName);
            } catch (ParseException e1) {
                e1.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * The default user saves into the shared files directory, and any other user into the board
     * files directory.
     */
    private static String getPath() {
        if (SMARTUserHandle.isDefaultUser()) {
            return SMARTDirs.getSMARTSharedFilesDir();
        } else {
            return SMARTDirs.getSMARTBoardFilesDir();
        }
    }
}

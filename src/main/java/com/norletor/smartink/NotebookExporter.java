/*
 * Converts a kapp ink stream into a zipped .notebook file. The stream is loaded through the native
 * snapshot bindings, reduced to a key frame of strokes and re-encoded. Its ink messages are then
 * grouped into strokes and written as SVG polylines on a single page. The archive receives the
 * bundled notebook assets, an optional cropped background JPEG, page0.svg and an optional PNG
 * preview, and is written under a temporary name that is renamed only after the try block
 * completes. On success a ContentValues shortcut is built and, unless the launcher check reports
 * enabled, inserted into the home screen's recent and optionally favourite lists.
 */
package com.norletor.smartink;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.fendevio.core.Splines;
import com.fendevio.protocol.CurvePath;
import com.fendevio.protocol.InkMessage;
import com.fendevio.protocol.LinePath;
import com.fendevio.protocol.Message;
import com.fendevio.protocol.MessageType;
import com.fendevio.protocol.StrokeBegin;
import com.norletor.bindings.kappprotocol.FactoryCreator;
import com.norletor.bindings.kappprotocol.ISnapshotCreator;
import com.norletor.bindings.kappprotocol.ISnapshotFactory;
import com.norletor.bindings.kappprotocol.ISnapshotLoader;
import com.norletor.bindings.smartgraphictypes.IConstStrokeTrajectoryList;
import com.norletor.bindings.smartgraphictypes.IStrokeTrajectoryList;
import com.norletor.bindings.whiteboard.IStrokeHistory;
import com.norletor.bindings.whiteboard.IStrokeKeyFrame;
import com.norletor.bindings.whiteboard.StrokeHistoryFactory;
import com.norletor.commonframework.iqpro.SMARTIQProManager;
import com.norletor.homescreen.clientapi.HomeScreenContract;
import com.norletor.smartink.kapp.InputStreamMessageReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NotebookExporter {
    /**
     * Pixel columns cut from the left edge of the background bitmap before it is stored; for
     * example, a 1920-pixel-wide background is saved 1860 pixels wide.
     */
    public static final int CCB_WIDTH = 60;
    private static final double MILLIMETERS_PER_INCH = 25.4;
    private static final double KAPPS_PER_MILLIMETER = 10;
    private static final double PIXELS_PER_PAGE_WIDTH = 1860;
    private static final double PIXELS_PER_PAGE_HEIGHT = 1041;
    private static final double PIXELS_PER_INCH = 33.02;
    private static final double NOTEBOOK_UNITS_PER_PIXEL = 0.5763688760806917;
    private static final double NOTEBOOK_UNITS_PER_KAPP_UNIT = 0.07492795389048992;
    private static final double NOTEBOOK_UNITS_PER_KAPP_NIB_UNIT = 0.014985590778097985;
    private static final double NOTEBOOK_UNITS_PER_KAPP_UNIT_WIDTH = 0.0745752688172043;
    /**
     * Multiplier from a stroke's nib size to its SVG stroke-width; a nib size of 10 gives 5.8.
     */
    private static final double NOTEBOOK_STROKE_WIDTH = 0.58;

    private static final double NOTEBOOK_UNITS_PER_PAGE_WIDTH = 1067;
    private static final double NOTEBOOK_UNITS_PER_PAGE_HEIGHT = 600;

    private static final String TAG = "NotebookExporter";

    /**
     * Page header used when there is no background; its 1067 by 600 size matches the notebook
     * page-unit constants, and %s takes a generated page id.
     */
    private static String newPageStart = "<svg height=\"600\" width=\"1067\" xml:id=\"page.%s\">" +
            "<title>Canvas</title>" +
            "<g class=\"foreground\">";
    private static String newPageEnd = "</g></svg>";
    /**
     * Template for one stroke: the first %s gets space-separated "x,y" points, the three %02x get
     * red, green and blue as two hex digits each, %f gets the width and the last %s the annotation
     * id.
     */
    private static String newPolylineFormat = "<polyline RotationPoint=\"(320.000000,240.000000)\" fade-enable=\"0\" fade-time=\"6\" fill=\"none\" points=\"%s\" stroke=\"#%02x%02x%02x\" stroke-linecap=\"round\" stroke-linejoin=\"round\" stroke-width=\"%f\" transform=\"rotate(0.00,196.25,142.73)\" visible=\"1\" xml:id=\"annotation.%s\" />";
    /**
     * Header for a page with a background, whose two %f set the image's drawn width and height;
     * the image points at the images/background.jpeg entry written into the same archive.
     */
    private static String newAcetatePageStartFormat = "<svg height=\"600\" width=\"1067\" xml:id=\"page.%s\">" +
            "<title>Canvas</title>" +
            "<g class=\"foreground\">" +
            "<image xmlns:xlink=\"http://www.w3.org/1999/xlink\" RotationPoint=\"(320.000000,240.000000)\" width=\"%f\" height=\"%f\" locked=\"30\" transform=\"rotate(0.00,400.00,229.88)\" visible=\"1\" x=\"0.00\" y=\"0.00\" xlink:href=\"images/background.jpeg\" xml:id=\"annotation.%s\" />";

    /**
     * Saves the input kapp {@code inputStream} and the thumbnail bitmap as a notebook file.
     */
    public ContentValues exportAll(
            InputStream inputStream,
            Context context,
            Bitmap thumbnailBitmap,
            Bitmap backgroundBitmap,
            String fileName,
            String fileDirectory,
            boolean addToFavorite,
            float viewHeight) {

        // Returns null before touching the file system when the directory or stream is missing, so
        // callers must treat null as a failed export.
        if (TextUtils.isEmpty(fileDirectory)) {
            Log.e(TAG, "Path is empty.");
            return null;
        }
        if (inputStream == null) {
            Log.e(TAG, "InputStream is null.");
            return null;
        }

        // Creates the directory tree if it is absent, so the FileOutputStream below can open a
        // file inside it.
        File fileDir = new File(fileDirectory);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        // The target and its ".updating" twin differ only in suffix, so the rename later stays
        // within one directory.
        File file = getExportFile(false, fileName, fileDirectory);
        File fileInProgress = getExportFile(true, fileName, fileDirectory);

        Log.d(TAG, "Starting entry: " + fileInProgress);

        // A background's presence decides the page header, the page height used for scaling and
        // the coordinate divisor.
        boolean acetateImported = backgroundBitmap != null;

        ISnapshotCreator snapshotCreator = null;
        ISnapshotFactory snapshotFactory = null;
        ISnapshotLoader snapshotLoader = null;
        IConstStrokeTrajectoryList const_strokes = null;
        IStrokeTrajectoryList strokes = null;
        IStrokeKeyFrame keyframe = null;
        IStrokeHistory history = null;

        try {
            //We decode all the strokes from the kapp {@code inputStream}
            history = StrokeHistoryFactory.createStrokeHistory();

            snapshotFactory = FactoryCreator.CreateSnapshotFactory();
            snapshotLoader = snapshotFactory.getLoader();
            // The loader is driven through begin, load and end before its strokes are enumerated.
            snapshotLoader.beginLoading();
            snapshotLoader.load(inputStream);
            snapshotLoader.endLoading();
            strokes = snapshotLoader.enumerateStrokeTrajectory();

            history.addStrokes(strokes);
            keyframe = history.createStrokeKeyFrame();
            const_strokes = keyframe.getStrokes();

            //then we encode everything back to a inputStream,
            //the kapp inputStream at this time only holds the strokes of the key frame
            snapshotCreator = snapshotFactory.getCreator();
            try (InputStream optimizedInputStream = snapshotCreator.encode(const_strokes)) {
                Log.d(TAG, "Encoded optimized strokes");

                // Try-with-resources closes the zip before the rename below, and also on an
                // exception before the catch deletes the partial file.
                try (OutputStream outputStream = new FileOutputStream(fileInProgress);
                     ZipOutputStream out = new ZipOutputStream(outputStream)) {

                    // copy assets content to the zip file
                    for (String assetName : context.getAssets().list("notebook")) {
                        // Each asset under "notebook" becomes a top-level archive entry, copied in
                        // 1024-byte chunks until read returns -1.
                        out.putNextEntry(new ZipEntry(assetName));
                        try (InputStream is = context.getAssets().open("notebook/" + assetName)) {
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = is.read(buf)) >= 0) {
                                out.write(buf, 0, len);
                            }
                        }
                        out.closeEntry();
                    }

                    if (acetateImported) {
                        //convert the background bitmap to shortcut size.
                        Bitmap shortcutSizedBitmap = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        shortcutSizedBitmap = Bitmap.createBitmap(shortcutSizedBitmap, CCB_WIDTH, 0, shortcutSizedBitmap.getWidth() - CCB_WIDTH, shortcutSizedBitmap.getHeight());

                        int backgroundImageWidthPixels = shortcutSizedBitmap.getWidth();
                        int backgroundImageHeightPixels = shortcutSizedBitmap.getHeight();

                        Log.d(TAG, "Bitmap created");
                        new Canvas(shortcutSizedBitmap);
                        Log.d(TAG, "Create canvas");

                        out.putNextEntry(new ZipEntry("images/background.jpeg"));
                        // Quality 100 JPEG bytes go straight into the open zip entry.
                        shortcutSizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.closeEntry();

                        // Because width × (1067 / width) equals 1067, the image is drawn at 1067
                        // by 600 units up to rounding, whatever its pixel size.
                        double drawImageWidthRatio = NOTEBOOK_UNITS_PER_PAGE_WIDTH / shortcutSizedBitmap.getWidth();
                        double drawImageHeightRatio = NOTEBOOK_UNITS_PER_PAGE_HEIGHT / shortcutSizedBitmap.getHeight();

                        out.putNextEntry(new ZipEntry("page0.svg"));
                        // Locale.ENGLISH keeps '.' as the decimal separator in the %f values; the
                        // two id calls give the page and the image separate ids.
                        out.write(String.format(Locale.ENGLISH, newAcetatePageStartFormat, generateUniqueID(), backgroundImageWidthPixels * drawImageWidthRatio, backgroundImageHeightPixels * drawImageHeightRatio, generateUniqueID()).getBytes(StandardCharsets.UTF_8));

                    } else {
                        out.putNextEntry(new ZipEntry("page0.svg"));
                        out.write(String.format(newPageStart, generateUniqueID()).getBytes(StandardCharsets.UTF_8));
                    }

                    // convert observations from the kapp {@code optimizedInputStream} to .notebook format and write them to the file
                    InputStreamMessageReader reader = new InputStreamMessageReader(optimizedInputStream);
                    // The map holds strokes still in progress, keyed by contact number; the list
                    // collects strokes that have ended.
                    Map<Integer, List<InkMessage>> messages = new HashMap<>();
                    List<List<InkMessage>> messagesPerStrokeList = new ArrayList<>();
                    while (!reader.isEmpty()) {
                        //group the ink messages by contact number into complete strokes
                        Message message = reader.pull();
                        // Null once only zero padding was left before the end of the stream.
                        if (message == null) {
                            break;
                        }
                        if (!InkMessage.isInkMessageType(message.type())) {
                            continue;
                        }
                        InkMessage inkMessage = (InkMessage) message;

                        List<InkMessage> strokeMessages;
                        // A begin replaces any unfinished list for the same contact, dropping it;
                        // messages for a contact with no open list get null and are discarded.
                        if (message.type() == MessageType.STROKE_BEGIN) {
                            strokeMessages = new ArrayList<>();
                            messages.put(inkMessage.contactNumber(), strokeMessages);
                        } else {
                            strokeMessages = messages.get(inkMessage.contactNumber());
                        }

                        if (strokeMessages != null) {
                            strokeMessages.add(inkMessage);
                            // Only strokes that reach STROKE_END are exported, so interleaved
                            // contacts such as begin 1, begin 2, end 2, end 1 still yield two
                            // separate complete strokes.
                            if (message.type() == MessageType.STROKE_END) {
                                messagesPerStrokeList.add(strokeMessages);
                                messages.remove(inkMessage.contactNumber());
                            }
                        }
                    }

                    // The crop removes only columns, so the background's full height still
                    // applies. Without a background, viewHeight is truncated; for 1080 the factor
                    // is 600 / 1080 × 33.02 / 25.4 / 10 ≈ 0.0722.
                    int pageHeightPixels = acetateImported ? backgroundBitmap.getHeight() : (int) viewHeight;
                    double notebookScaleFactor = NOTEBOOK_UNITS_PER_PAGE_HEIGHT / pageHeightPixels * PIXELS_PER_INCH
                            / MILLIMETERS_PER_INCH / KAPPS_PER_MILLIMETER;

                    // Orders strokes by begin time so that later strokes come later in the SVG and
                    // are painted above earlier ones; the cast holds because every stored list
                    // starts with its StrokeBegin.
                    Collections.sort(messagesPerStrokeList, (o1, o2) -> Long.compare(((StrokeBegin) o1.get(0)).t(), ((StrokeBegin) o2.get(0)).t()));
                    for (List<InkMessage> strokeMessages : messagesPerStrokeList) {
                        StrokeBegin strokeBegin = (StrokeBegin) strokeMessages.get(0);
                        // Strokes not made by a pen (kind 0, the finger eraser, and the
                        // telepointer) are skipped and produce no polyline.
                        if (!StrokeBegin.ObjectKind.isPen(strokeBegin.objectKind())) {
                            continue;
                        }
                        // beginning tracks the current absolute point, and each path message below
                        // is a delta from it.
                        Splines.Point2 beginning = new Splines.Point2(strokeBegin.x() - 480, strokeBegin.y());
                        Splines.Point2 origin = new Splines.Point2(0, 0);
                        StringBuilder polylineXY = new StringBuilder();
                        // Coordinates are divided by 4 without a background and left as they are
                        // with one; for example, x 1000 maps to about 18.6 or 74.6 units.
                        int coordinateDivisor = acetateImported ? 1 : 4;

                        // Skips the begin and end messages, and each completed list contains both,
                        // so the range is valid. Message types other than curve and line paths are
                        // ignored.
                        for (InkMessage message : strokeMessages.subList(1, strokeMessages.size() - 1)) {

                            if (message.type() == MessageType.CURVE_PATH) {
                                CurvePath curvePath = (CurvePath) message;

                                Splines.Point2 control1 = new Splines.Point2(curvePath.cpx1(), curvePath.cpy1());
                                Splines.Point2 control2 = new Splines.Point2(curvePath.cpx2(), curvePath.cpy2());
                                Splines.Point2 end = new Splines.Point2(curvePath.dx(), curvePath.dy());

                                // step length used to rasterize the curve into polyline points
                                double step = 40.03846153846153;

                                // origin stays at (0,0), so each curve starts at the current
                                // point and its control points are relative to it.
                                for (Splines.Point2 point : Splines.rasterize(origin, control1, control2, end, step)) {
                                    // X uses the fixed width constant while Y uses the
                                    // height-derived scale factor, so the horizontal and vertical
                                    // scaling can differ.
                                    double newX = (beginning.x + point.x) * NOTEBOOK_UNITS_PER_KAPP_UNIT_WIDTH / coordinateDivisor;
                                    double newY = (beginning.y + point.y) * notebookScaleFactor / coordinateDivisor;
                                    polylineXY.append(newX).append(",").append(newY).append(" ");
                                }
                                // Advances by the curve's end delta so the next segment starts
                                // where this one finished.
                                beginning = new Splines.Point2(beginning.x + curvePath.dx(), beginning.y + curvePath.dy());
                            } else if (message.type() == MessageType.LINE_PATH) {
                                LinePath linePath = (LinePath) message;
                                // Each line appends both endpoints, so chained lines repeat their
                                // shared point; beginning (100,200) with delta (30,-10) gives last
                                // (130,190).
                                Splines.Point2 last = new Splines.Point2(beginning.x + linePath.dx(), beginning.y + linePath.dy());
                                double newX = beginning.x * NOTEBOOK_UNITS_PER_KAPP_UNIT_WIDTH / coordinateDivisor;
                                double newY = beginning.y * notebookScaleFactor / coordinateDivisor;
                                polylineXY.append(newX).append(",").append(newY).append(" ");
                                polylineXY.append(last.x * NOTEBOOK_UNITS_PER_KAPP_UNIT_WIDTH / coordinateDivisor).append(",").append(last.y * notebookScaleFactor / coordinateDivisor).append(" ");
                                beginning = last;
                            }
                        }

                        // Only the red, green and blue channels are written, so the stroke's alpha
                        // is dropped.
                        int argb = strokeBegin.argb();
                        double strokeWidth = strokeBegin.nibSize() * NOTEBOOK_STROKE_WIDTH;
                        StringBuilder formattedStringBuilder = new StringBuilder();
                        // A new Formatter per stroke starts from an empty builder, so each write
                        // holds just one polyline.
                        Formatter formatter = new Formatter(formattedStringBuilder, Locale.ENGLISH);

                        out.write(formatter
                                .format(newPolylineFormat, polylineXY.toString(), Color.red(argb),
                                        Color.green(argb), Color.blue(argb), strokeWidth, generateUniqueID())
                                .toString()
                                .getBytes(StandardCharsets.UTF_8));
                    }

                    // Closes the group and svg opened by either page header, which ends the single
                    // page entry.
                    out.write(newPageEnd.getBytes(StandardCharsets.UTF_8));
                    out.closeEntry();

                    // A preview entry exists only when a thumbnail was supplied.
                    if (thumbnailBitmap != null) {
                        out.putNextEntry(new ZipEntry("preview.png"));
                        thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.closeEntry();
                    }
                }
            }

            // The temporary file gets its final name only on this path, after the zip stream has
            // been closed.
            fileInProgress.renameTo(file);
        } catch (IOException e) {
            // discard the partially written file
            if (fileInProgress.exists()) {
                fileInProgress.delete();
            }
            Log.e(TAG, "Export failed.", e);
            return null;
        } finally {
            // Runs on every exit from the try block and disposes each native object; any that are
            // still null were never created and are skipped.
            if (history != null) {
                history.dispose();
            }
            if (snapshotFactory != null) {
                snapshotFactory.dispose();
            }
            if (snapshotLoader != null) {
                snapshotLoader.dispose();
            }
            if (strokes != null) {
                strokes.dispose();
            }
            if (keyframe != null) {
                keyframe.dispose();
            }
            if (const_strokes != null) {
                const_strokes.dispose();
            }
            if (snapshotCreator != null) {
                snapshotCreator.dispose();
            }
        }

        // Runs only after a successful write.
        ContentValues shortcut = buildContentValuesForShortcut(fileName, fileDirectory);

        // Home-screen entries are inserted only when the launcher check returns false; favourites
        // are added before recent.
        SMARTIQProManager manager = new SMARTIQProManager(context);
        if (!manager.checkIQProLauncherEnabled()) {
            if (addToFavorite) {
                addToFavorites(context, shortcut);
            }
            addToRecent(context, shortcut);
        }

        Log.d(TAG, "Finished entry: " + file);
        return shortcut;
    }

    /**
     * Takes the first 16 characters of a random UUID's hex text as ASCII bytes and re-encodes them
     * five bits at a time. This gives 128 bits, which come out as 25 characters drawn from 0–9 and
     * A–V.
     */
    private String generateUniqueID() {
        byte[] input = UUID.randomUUID().toString().replace("-", "").getBytes();
        StringBuilder result = new StringBuilder();
        int block = 0;
        int count = 0;

        for (int i = 0; i < 16; ++i) {
            // Keeps the bits left over from the previous byte and shifts the next byte in below
            // them.
            block = (block & (1 << (count + 1)) - 1) << 8 | input[i];

            // Emits one character per full five bits; after every five bytes count returns to 0,
            // having produced 8 characters.
            for (count += 8; count >= 5; count -= 5) {
                // Values 0–9 map to '0'–'9' and 10–31 map to 'A'–'V'.
                int charCode = block >> count - 5 & 31;
                if (charCode < 10) {
                    result.append((char) (48 + charCode));
                } else {
                    result.append((char) (65 + (charCode - 10)));
                }
            }
        }
        return result.toString();
    }

    private void addToRecent(Context context, ContentValues shortcut) {
        try {
            // A failed insert is logged at debug level and swallowed, so the export still returns
            // its shortcut.
            context.getContentResolver().insert(HomeScreenContract.CONTENT_URI_RECENT, shortcut);
        } catch (Exception exception) {
            Log.d(TAG, "Exception adding to recent.", exception);
        }
    }

    private void addToFavorites(Context context, ContentValues shortcut) {
        try {
            context.getContentResolver()
                    .insert(HomeScreenContract.CONTENT_URI_FAVOURITES, shortcut);
        } catch (Exception exception) {
            Log.d(TAG, "Exceptione add to favorite.", exception);
        }
    }

    private ContentValues buildContentValuesForShortcut(String notebookFileName, String notebookFilePath) {
        ContentValues shortcut = new ContentValues();
        shortcut.put("mimeType",
                "application/x-norletor-notebook");
        shortcut.put("uri",
                "content://vnd.smart.notebookplayer.local" + notebookFilePath + notebookFileName + ".notebook");
        shortcut.put("appPackage",
                "com.norletor.notebookplayer");
        shortcut.put("dateModified",
                System.currentTimeMillis());
        shortcut.put("name",
                notebookFileName + ".notebook");
        return shortcut;
    }

    private File getExportFile(boolean inProgress, String fileName, String fileDirectory) {
        // No separator is inserted, so the directory string must end with one; "/data/out/" plus
        // "Lesson" gives /data/out/Lesson.notebook.updating while in progress.
        return new File(fileDirectory + fileName + ".notebook" + (inProgress ? ".updating" : ""));
    }
}

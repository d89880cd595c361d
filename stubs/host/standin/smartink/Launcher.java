package standin.smartink;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.norletor.bindings.whiteboard.DirectAccessBitmapFactory;
import com.norletor.bindings.whiteboard.IDirectAccessBitmap;
import com.norletor.bindings.whiteboard.IPagePreview;
import com.norletor.bindings.whiteboard.IWhiteboard;
import com.norletor.commonframework.SMARTDirs;
import com.norletor.homescreen.clientapi.HomeScreenContract;
import com.norletor.smartink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The app's start (README, "Start"): runs the app in Robolectric as the board would, with every
 * host stand-in registered (AppHosts). It opens MainActivity as the launcher does, lets the
 * service install its input filter, feeds the pen points of a file (PenInput) through that filter
 * as the board's input system does, writes a PNG of the acetate window as the screen shows it
 * (the screen capture and ink the engine draws, under the window's views), presses Back and
 * Save, and prints what happened, then what the app logged. System properties: start.input (the points file),
 * start.png (the PNG to write), start.app (the app in front).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /** The app's log tags whose lines of level INFO and up are printed at the end. */
    private static final List<String> APP_TAGS = Arrays.asList("TouchListenerService", "CanvasWindow",
            "NotebookExporter", "ImportExport", "AppDetector", "MagicPenCanvasWindow", "AcetateApp");

    @Test
    public void run() throws Exception {
        String input = System.getProperty("start.input", "examples/pen-stroke.txt");
        String png = System.getProperty("start.png", "target/acetate.png");
        String app = System.getProperty("start.app", "com.android.chrome");
        List<PenInput.Point> points;
        try (FileReader reader = new FileReader(input)) {
            points = PenInput.read(reader);
        }

        Application application = RuntimeEnvironment.getApplication();
        AppHosts hosts = AppHosts.install(application);
        hosts.setForegroundApp(app);
        AppRun run = new AppRun(application, hosts);
        say("Launcher opens " + application.getPackageName() + " (" + application.getClass().getSimpleName() + ")");
        say("Input filter installed: " + run.launch());
        run.passRealTime(2000);
        say("App in front: " + app);

        List<String> destinations = run.play(points);
        say(points.size() + " points from " + input + ": "
                + Collections.frequency(destinations, AppRun.FILTER) + " taken by the app's input filter, "
                + Collections.frequency(destinations, AppRun.WINDOW) + " delivered to the app's windows, "
                + Collections.frequency(destinations, AppRun.APP_IN_FRONT) + " passed on to " + app);
        run.pass(600);
        View acetate = run.acetateWindow();
        say("Acetate window shown: " + (acetate != null && acetate.isShown()));
        Object canvasWindow = field(run.service.get(), "canvasWindow");
        IWhiteboard whiteboard = (IWhiteboard) field(canvasWindow, "_whiteboard");
        UUID pageId = (UUID) field(canvasWindow, "page_id");
        say("Annotations on the acetate page: " + whiteboard.getWorkspace().getActiveAnnotations().get().size()
                + " (3 of them the acetate's background stripes and shades)");
        if (acetate != null) {
            writePng(acetate, whiteboard, pageId, new File(png));
            say("Acetate window written to " + png);
        }

        say("Back pressed: " + run.pressBack());
        View prompt = run.window(R.id.okButton);
        say("Save prompt shown: " + (prompt != null && prompt.isShown()));
        say("Save tapped: " + run.tap(R.id.okButton));
        run.pass(1000);
        say("Acetate window shown: " + (acetate != null && acetate.isShown()));

        File dir = new File(SMARTDirs.getSMARTSharedFilesDir());
        File[] files = dir.listFiles((d, name) -> name.endsWith(".notebook"));
        for (File file : files != null ? files : new File[0]) {
            StringBuilder entries = new StringBuilder();
            try (ZipFile zip = new ZipFile(file)) {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    entries.append(entries.length() > 0 ? ", " : "").append(entry.getName()).append(' ').append(entry.getSize());
                }
            }
            say("File written: " + file.getName() + " (" + file.length() + " bytes: " + entries + ")");
        }
        try (Cursor recent = application.getContentResolver().query(HomeScreenContract.CONTENT_URI_RECENT, null, null, null, null)) {
            while (recent != null && recent.moveToNext()) {
                long shortcut = recent.getLong(recent.getColumnIndexOrThrow("srefid"));
                try (Cursor row = application.getContentResolver().query(HomeScreenContract.CONTENT_URI_SHORTCUTS,
                        new String[]{"name", "uri"}, "id = ?", new String[]{String.valueOf(shortcut)}, null)) {
                    while (row != null && row.moveToNext()) {
                        say("Shortcut in RECENT: " + row.getString(0) + " -> " + row.getString(1));
                    }
                }
            }
        }
        run.service.destroy();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type >= Log.INFO && APP_TAGS.contains(item.tag)) {
                System.out.println("[app] " + item.tag + ": " + item.msg);
            }
        }
    }

    /**
     * The screen under the window: the page as the engine draws it (the capture and the ink),
     * then the window's views over it.
     */
    private static void writePng(View window, IWhiteboard whiteboard, UUID pageId, File file) throws Exception {
        int width = window.getWidth();
        int height = window.getHeight();
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        View workspace = window.findViewById(R.id.whiteboard_view);
        Bitmap page = Bitmap.createBitmap(workspace.getWidth(), workspace.getHeight(), Bitmap.Config.ARGB_8888);
        IDirectAccessBitmap pixels = DirectAccessBitmapFactory.instance().createBitmap(page);
        IPagePreview preview = whiteboard.getPagePreview();
        preview.generateCanvasImage(pageId, new RectF(0, 0, page.getWidth(), page.getHeight()), pixels).get();
        preview.finishCanvasImageGeneration().get();
        pixels.dispose();
        Bitmap views = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(views));
        Canvas canvas = new Canvas(screen);
        int[] at = new int[2];
        workspace.getLocationInWindow(at);
        canvas.drawBitmap(page, at[0], at[1], null);
        canvas.drawBitmap(views, 0, 0, null);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}

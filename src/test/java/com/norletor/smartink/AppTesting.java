package com.norletor.smartink;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.norletor.bindings.whiteboard.DirectAccessBitmapFactory;
import com.norletor.bindings.whiteboard.IDirectAccessBitmap;
import com.norletor.bindings.whiteboard.IPagePreview;
import com.norletor.boardtoolid.ToolType;
import com.norletor.commonframework.SMARTDirs;
import com.norletor.smartink.fgchecker.AppDetector;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.smartink.AppHosts;
import standin.smartink.AppRun;
import standin.smartink.PenInput;

/**
 * The app as the tests run it: every host registered, started as the board starts it, with a
 * browser in front.
 */
final class AppTesting {
    final Application app = RuntimeEnvironment.getApplication();
    final AppHosts hosts = AppHosts.install(app);
    final AppRun run = new AppRun(app, hosts);

    AppTesting launch() throws Exception {
        hosts.setForegroundApp("com.android.chrome");
        if (!run.launch()) {
            throw new AssertionError("no input filter installed");
        }
        awaitForegroundCheck("com.android.chrome");
        return this;
    }

    /**
     * Lets time pass (5 s at most) until the app's foreground check has looked up this app.
     */
    void awaitForegroundCheck(String packageName) throws Exception {
        Object state = field(AppDetector.class, "INK_APP_STATE");
        for (int i = 0; i < 100 && !packageName.equals(field(state, "pkg")); i++) {
            run.passRealTime(50);
        }
        run.passRealTime(100);
    }

    /**
     * Stops the service, as the board does at the end of the run, so its pollers stop too.
     */
    void close() {
        if (run.service != null) {
            run.service.destroy();
        }
    }

    TouchListenerService service() {
        return run.service.get();
    }

    CanvasWindow canvas() {
        return service().canvasWindow;
    }

    /**
     * A stroke of one tool through the given points, 16 ms apart, from start ms on.
     */
    static List<PenInput.Point> stroke(long start, ToolType tool, float... xy) {
        List<PenInput.Point> points = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            points.add(new PenInput.Point(start + i * 8L, action, xy[i], xy[i + 1], tool));
        }
        return points;
    }

    /**
     * A pen stroke that opens the acetate and inks on it.
     */
    List<String> inkStroke() throws Exception {
        List<String> went = run.play(stroke(0, ToolType.Pen, 100, 100, 104, 100, 120, 110, 160, 130, 200, 160, 240, 200));
        run.pass(600);
        return went;
    }

    /**
     * The acetate's page as the engine draws it: its background with the ink over it.
     */
    Bitmap page() throws Exception {
        View workspace = run.acetateWindow().findViewById(R.id.whiteboard_view);
        Bitmap bitmap = Bitmap.createBitmap(workspace.getWidth(), workspace.getHeight(), Bitmap.Config.ARGB_8888);
        IDirectAccessBitmap pixels = DirectAccessBitmapFactory.instance().createBitmap(bitmap);
        IPagePreview preview = canvas()._whiteboard.getPagePreview();
        preview.generateCanvasImage(field(canvas(), "page_id"), new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), pixels).get();
        preview.finishCanvasImageGeneration().get();
        pixels.dispose();
        return bitmap;
    }

    long annotations() throws Exception {
        return canvas()._whiteboard.getWorkspace().getActiveAnnotations().get().size();
    }

    /**
     * A field the app keeps to itself.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    static File[] notebooks() {
        File[] files = new File(SMARTDirs.getSMARTSharedFilesDir()).listFiles((dir, name) -> name.endsWith(".notebook"));
        return files != null ? files : new File[0];
    }
}

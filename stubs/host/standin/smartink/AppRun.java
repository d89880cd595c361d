package standin.smartink;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.norletor.smartink.MainActivity;
import com.norletor.smartink.R;
import com.norletor.smartink.TouchListenerService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the board's part in a run of the app, as its system would: grants the overlay permission,
 * opens MainActivity as the launcher does, creates and starts the service the activity asks for,
 * lets time pass (the main looper's clock with the app's own threads running in real time), feeds
 * pen points to the input filter the app installed, presses the command bar's Back button and
 * taps the buttons of the app's windows. AppHosts must be installed first.
 */
public final class AppRun {
    private static final long STEP_MS = 20;
    public static final String FILTER = "filter";
    public static final String WINDOW = "window";
    public static final String APP_IN_FRONT = "app in front";

    public final AppHosts hosts;
    public final Application application;
    public ServiceController<TouchListenerService> service;

    public AppRun(Application application, AppHosts hosts) {
        this.application = application;
        this.hosts = hosts;
    }

    /**
     * Opens the app as the launcher does, with the overlay permission granted, and starts the
     * service it asks for; returns once the input filter is installed (false if it never is).
     */
    public boolean launch() throws InterruptedException {
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        Intent started = shadowOf(application).getNextStartedService();
        if (started == null) {
            return false;
        }
        service = Robolectric.buildService(TouchListenerService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 250 && hosts.board.inputFilter.getInputFilter() == null; i++) {
            pass(STEP_MS);
        }
        pass(200);
        return hosts.board.inputFilter.getInputFilter() != null;
    }

    /**
     * Lets ms pass on the main looper's clock, a step at a time, giving the app's other threads
     * (whiteboard, GL surface, app detector) real time to run in between.
     */
    public void pass(long ms) throws InterruptedException {
        for (long done = 0; done < ms; done += STEP_MS) {
            ShadowLooper.idleMainLooper(Math.min(STEP_MS, ms - done), TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets real time pass too, for the app's pollers (the foreground-app check runs each second).
     */
    public void passRealTime(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            pass(STEP_MS);
            Thread.sleep(STEP_MS);
        }
    }

    /**
     * Feeds the points to the input system at their times, as the board's does: the app's input
     * filter sees each first; what it does not take goes to the topmost shown window of the app
     * under the point, else to the app in front. Returns where each point went: FILTER, WINDOW or
     * APP_IN_FRONT.
     */
    public List<String> play(List<PenInput.Point> points) throws RemoteException, InterruptedException {
        List<String> destinations = new ArrayList<>();
        long start = SystemClock.uptimeMillis();
        long downTime = start;
        for (PenInput.Point point : points) {
            long due = start + point.time;
            if (due > SystemClock.uptimeMillis()) {
                pass(due - SystemClock.uptimeMillis());
            }
            if (point.action == MotionEvent.ACTION_DOWN) {
                downTime = SystemClock.uptimeMillis();
            }
            MotionEvent event = PenInput.event(downTime, point.action, point.x, point.y, point.tool);
            if (hosts.board.inputFilter.dispatch(event)) {
                destinations.add(FILTER);
            } else if (deliverToWindow(PenInput.event(downTime, point.action, point.x, point.y, point.tool))) {
                destinations.add(WINDOW);
            } else {
                destinations.add(APP_IN_FRONT);
            }
        }
        pass(100);
        return destinations;
    }

    private boolean deliverToWindow(MotionEvent event) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            if (window.isShown() && event.getRawX() >= at[0] && event.getRawX() < at[0] + window.getWidth()
                    && event.getRawY() >= at[1] && event.getRawY() < at[1] + window.getHeight()) {
                event.offsetLocation(-at[0], -at[1]);
                window.dispatchTouchEvent(event);
                return true;
            }
        }
        return false;
    }

    /**
     * The user presses the command bar's Back button.
     */
    public boolean pressBack() throws InterruptedException {
        boolean pressed = hosts.board.commandBar.press(standin.board.CommandBarApp.BUTTON_BACK);
        pass(100);
        return pressed;
    }

    /**
     * The root views of the app's windows, in the order added.
     */
    public List<View> windows() {
        WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        return new ArrayList<>(((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews());
    }

    /**
     * The root of the first window holding a view with this id, or null.
     */
    public View window(int viewId) {
        for (View window : windows()) {
            if (window.findViewById(viewId) != null) {
                return window;
            }
        }
        return null;
    }

    /**
     * The acetate window (the one holding the close button).
     */
    public View acetateWindow() {
        return window(R.id.close_button);
    }

    /**
     * The user taps the shown view with this id in any of the app's windows, then the animations
     * it starts play out.
     */
    public boolean tap(int viewId) throws InterruptedException {
        for (View window : windows()) {
            View view = window.findViewById(viewId);
            if (view != null && view.isShown()) {
                boolean clicked = view.performClick();
                pass(1000);
                return clicked;
            }
        }
        return false;
    }
}

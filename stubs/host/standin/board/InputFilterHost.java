package standin.board;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.ISMARTInputFilter;
import android.os.RemoteException;
import android.view.ISMARTInputFilterWrapper;
import android.view.ISMARTOverlayWindowListener;
import android.view.InputEvent;
import android.view.WindowManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the board's "SMARTInputFilter" system service (part of the board's input system,
 * which no machine here has). It keeps the filter an app installs and hands it each input event
 * given to dispatch, as the input system does; what the filter does not consume goes on to the
 * app in front (the caller's part). It knows whether an overlay window is visible and
 * tells the registered listeners each change, and its screen capture is a copy of the screen's
 * content: what setScreenContent gave it, else a white screen of the display's size. The board has
 * one screen, so every display id captures it.
 */
public final class InputFilterHost extends ISMARTInputFilter.Stub {
    public static final String SERVICE_NAME = "SMARTInputFilter";
    /** The input system's policy flag of an event that goes on to the apps unless filtered. */
    public static final int POLICY_FLAG_PASS_TO_USER = 0x40000000;

    private final Context mContext;
    private final List<ISMARTOverlayWindowListener> mOverlayListeners = new CopyOnWriteArrayList<>();
    private ISMARTInputFilterWrapper mFilter;
    private boolean mOverlayVisible;
    private Bitmap mScreenContent;

    private InputFilterHost(Context context) {
        mContext = context;
    }

    public static InputFilterHost install(Application application) {
        InputFilterHost host = new InputFilterHost(application);
        SystemServices.register(SERVICE_NAME, host);
        return host;
    }

    @Override
    public synchronized void setInputFilter(ISMARTInputFilterWrapper filter) throws RemoteException {
        if (mFilter != null) {
            mFilter.uninstall();
        }
        mFilter = filter;
        if (filter != null) {
            filter.install();
        }
    }

    public synchronized ISMARTInputFilterWrapper getInputFilter() {
        return mFilter;
    }

    /**
     * Gives the event to the installed filter; true when the filter consumed it.
     */
    public boolean dispatch(InputEvent event) throws RemoteException {
        ISMARTInputFilterWrapper filter = getInputFilter();
        return filter != null && filter.filterInputEvent(event, POLICY_FLAG_PASS_TO_USER) == 1;
    }

    @Override
    public synchronized Bitmap getScreenCapture(int displayId) {
        if (mScreenContent == null) {
            Point size = new Point();
            ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
            mScreenContent = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
            mScreenContent.eraseColor(Color.WHITE);
        }
        return mScreenContent.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * What is on the screen under the app's windows.
     */
    public synchronized void setScreenContent(Bitmap content) {
        mScreenContent = content;
    }

    @Override
    public boolean isAnyOverlayVisible() {
        return mOverlayVisible;
    }

    public void setOverlayVisible(boolean visible) throws RemoteException {
        if (visible == mOverlayVisible) {
            return;
        }
        mOverlayVisible = visible;
        for (ISMARTOverlayWindowListener listener : mOverlayListeners) {
            listener.onOverlayWindowChanged();
        }
    }

    @Override
    public void registerOverlayWindowListener(ISMARTOverlayWindowListener listener) {
        mOverlayListeners.add(listener);
    }

    @Override
    public void unregisterOverlayWindowListener(ISMARTOverlayWindowListener listener) {
        mOverlayListeners.remove(listener);
    }
}

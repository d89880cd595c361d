package android.os;

import android.graphics.Bitmap;
import android.view.ISMARTInputFilterWrapper;
import android.view.ISMARTOverlayWindowListener;

/**
 * Stand-in for the board build's hidden binder interface of the "SMARTInputFilter" system
 * service, which no SDK has: it installs an app's input filter in the board's input system, tells
 * whether any overlay window is visible (and who to tell when that changes), and captures the
 * screen. Only the members the code calls; the service itself is standin.board.InputFilterHost
 * (stubs/host).
 */
public interface ISMARTInputFilter extends IInterface {
    String DESCRIPTOR = "android.os.ISMARTInputFilter";

    /**
     * Installs the filter that sees every input event first; null removes it.
     */
    void setInputFilter(ISMARTInputFilterWrapper filter) throws RemoteException;

    Bitmap getScreenCapture(int displayId) throws RemoteException;

    boolean isAnyOverlayVisible() throws RemoteException;

    void registerOverlayWindowListener(ISMARTOverlayWindowListener listener) throws RemoteException;

    void unregisterOverlayWindowListener(ISMARTOverlayWindowListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ISMARTInputFilter {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The stand-in services all live in this process, so the local interface is the service.
         */
        public static ISMARTInputFilter asInterface(IBinder obj) {
            return obj == null ? null : (ISMARTInputFilter) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

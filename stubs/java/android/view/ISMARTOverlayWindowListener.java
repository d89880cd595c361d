package android.view;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the board build's hidden binder callback through which the "SMARTInputFilter"
 * service tells that the set of visible overlay windows changed (no SDK has it). Used by
 * com.norletor.commonframework.input.SMARTOverlayMonitor.
 */
public interface ISMARTOverlayWindowListener extends IInterface {
    String DESCRIPTOR = "android.view.ISMARTOverlayWindowListener";

    void onOverlayWindowChanged() throws RemoteException;

    abstract class Stub extends Binder implements ISMARTOverlayWindowListener {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

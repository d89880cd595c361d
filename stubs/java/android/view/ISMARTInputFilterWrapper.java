package android.view;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the board build's hidden binder callback of the "SMARTInputFilter" service, which
 * no SDK has (it differs from AOSP's IInputFilter): the input system calls an installed filter
 * with each input event, and 1 from filterInputEvent means the filter consumed the event, 0 that
 * it passes on. Only the members the code implements and calls.
 */
public interface ISMARTInputFilterWrapper extends IInterface {
    String DESCRIPTOR = "android.view.ISMARTInputFilterWrapper";

    void install() throws RemoteException;

    void uninstall() throws RemoteException;

    int filterInputEvent(InputEvent event, int policyFlags) throws RemoteException;

    abstract class Stub extends Binder implements ISMARTInputFilterWrapper {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

package android.os;

import android.graphics.Rect;

/**
 * Stand-in for the board build's hidden binder interface of the "SMARTNoTouchRegionService"
 * system service, which no SDK has: inside the screen rectangles an app sets, under its token,
 * the board's touch input is kept from the external inputs (an empty set clears the app's region).
 * Used by com.norletor.commonframework.input.SMARTNoTouchRegionManager; the service itself is
 * standin.board.NoTouchRegionHost (stubs/host).
 */
public interface ISMARTNoTouchRegionService extends IInterface {
    String DESCRIPTOR = "android.os.ISMARTNoTouchRegionService";

    void setNoTouchRegion(IBinder token, Rect[] rects) throws RemoteException;

    abstract class Stub extends Binder implements ISMARTNoTouchRegionService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The stand-in services all live in this process, so the local interface is the service.
         */
        public static ISMARTNoTouchRegionService asInterface(IBinder obj) {
            return obj == null ? null : (ISMARTNoTouchRegionService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

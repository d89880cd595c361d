package android.os;

/**
 * Stand-in for the board build's hidden binder interface of the "SMARTUpdateService" system
 * service, which no SDK has: apps hold its wake locks, by flag, to keep the board from doing what
 * the flag names while they are held (an update, or with 512 the audio, which it mutes). Used by
 * com.norletor.commonframework.SMARTUpdateService; the service itself is
 * standin.board.UpdateServiceHost (stubs/host).
 */
public interface ISMARTUpdateService extends IInterface {
    String DESCRIPTOR = "android.os.ISMARTUpdateService";

    void acquireWakeLock(IBinder lock, int flags, String tag) throws RemoteException;

    void releaseWakeLock(IBinder lock) throws RemoteException;

    abstract class Stub extends Binder implements ISMARTUpdateService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The stand-in services all live in this process, so the local interface is the service.
         */
        public static ISMARTUpdateService asInterface(IBinder obj) {
            return obj == null ? null : (ISMARTUpdateService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

package android.os;

/**
 * Stand-in for the board build's hidden binder interface of the "SMARTSettingsBSqService" system
 * service, which no SDK has: it tells whether the board is a BSq board. Only the member the code
 * calls; the service itself is standin.board.BSqServiceHost (stubs/host).
 */
public interface ISMARTSettingsBSqService extends IInterface {
    String DESCRIPTOR = "android.os.ISMARTSettingsBSqService";

    boolean isBSq() throws RemoteException;

    abstract class Stub extends Binder implements ISMARTSettingsBSqService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The stand-in services all live in this process, so the local interface is the service.
         */
        public static ISMARTSettingsBSqService asInterface(IBinder obj) {
            return obj == null ? null : (ISMARTSettingsBSqService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

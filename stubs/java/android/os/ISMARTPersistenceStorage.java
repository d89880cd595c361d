package android.os;

/**
 * Stand-in for the board build's hidden binder interface of the "SMARTPersistenceStorage" system
 * service, which no SDK has: the board's persistent storage of its own facts (module type, iQ
 * state), read by key; null for a key it does not hold. Used by
 * com.norletor.commonframework.SMARTPersistenceStorage; the service itself is
 * standin.board.PersistenceStorageHost (stubs/host).
 */
public interface ISMARTPersistenceStorage extends IInterface {
    String DESCRIPTOR = "android.os.ISMARTPersistenceStorage";

    String getValue(String key) throws RemoteException;

    abstract class Stub extends Binder implements ISMARTPersistenceStorage {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The stand-in services all live in this process, so the local interface is the service.
         */
        public static ISMARTPersistenceStorage asInterface(IBinder obj) {
            return obj == null ? null : (ISMARTPersistenceStorage) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

package com.norletor.lockscreen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The lock-screen status service of the board's sign-in app: whether the board's screen is locked
 * now, and who to tell when that changes.
 */
public interface ILockScreenStatus extends IInterface {
    String DESCRIPTOR = "com.norletor.lockscreen.ILockScreenStatus";

    int STATUS_UNLOCKED = 0;
    int STATUS_LOCKED = 1;

    int getStatus() throws RemoteException;

    void registerListener(ILockScreenStatusListener listener) throws RemoteException;

    void unregisterListener(ILockScreenStatusListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ILockScreenStatus {
        static final int TRANSACTION_getStatus = 1;
        static final int TRANSACTION_registerListener = 2;
        static final int TRANSACTION_unregisterListener = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILockScreenStatus asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof ILockScreenStatus)) {
                return new ILockScreenStatus.Stub.Proxy(obj);
            }
            return (ILockScreenStatus) iInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= 0x00000001 && code <= 0x00FFFFFF) {
                data.enforceInterface(DESCRIPTOR);
            }

            if (code == 0x5F4E5446) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_getStatus: {
                    int _result = this.getStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_registerListener: {
                    this.registerListener(ILockScreenStatusListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterListener: {
                    this.unregisterListener(ILockScreenStatusListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ILockScreenStatus {
            private IBinder mRemote;

            Proxy(IBinder obj) {
                mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int getStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getStatus, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerListener(ILockScreenStatusListener listener) throws RemoteException {
                transactListener(TRANSACTION_registerListener, listener);
            }

            @Override
            public void unregisterListener(ILockScreenStatusListener listener) throws RemoteException {
                transactListener(TRANSACTION_unregisterListener, listener);
            }

            private void transactListener(int code, ILockScreenStatusListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

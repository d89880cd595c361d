package com.norletor.iq.inkaccelerator.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Asynchronous queries of the ink accelerator's state; each answers through its handler.
 */
public interface IStateQuery extends android.os.IInterface {
    String DESCRIPTOR = "com.norletor.iq.inkaccelerator.i.IStateQuery";

    void isInitialized(IBoolHandler handler) throws RemoteException;

    void getFramebufferSize(ISizeHandler handler) throws RemoteException;

    void getFramebufferScaling(IFloatHandler handler) throws RemoteException;

    abstract class Stub extends Binder implements IStateQuery {
        static final int TRANSACTION_isInitialized = 1;
        static final int TRANSACTION_getFramebufferSize = 2;
        static final int TRANSACTION_getFramebufferScaling = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IStateQuery asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IStateQuery)) {
                return new Stub.Proxy(obj);
            }

            return (IStateQuery) iInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= 0x00000001 && code <= 0x00FFFFFF) {
                data.enforceInterface(DESCRIPTOR);
            }

            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_isInitialized: {
                    IBoolHandler handler = IBoolHandler.Stub.asInterface(data.readStrongBinder());
                    this.isInitialized(handler);
                    return true;
                }
                case TRANSACTION_getFramebufferSize: {
                    ISizeHandler handler = ISizeHandler.Stub.asInterface(data.readStrongBinder());
                    this.getFramebufferSize(handler);
                    return true;
                }
                case TRANSACTION_getFramebufferScaling: {
                    IFloatHandler handler = IFloatHandler.Stub.asInterface(data.readStrongBinder());
                    this.getFramebufferScaling(handler);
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

        private static class Proxy implements IStateQuery {
            private IBinder mRemote;

            Proxy(IBinder obj) {
                mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void isInitialized(IBoolHandler handler) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IStateQuery.DESCRIPTOR);
                    data.writeStrongBinder(handler != null ? handler.asBinder() : null);
                    mRemote.transact(TRANSACTION_isInitialized, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void getFramebufferSize(ISizeHandler handler) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IStateQuery.DESCRIPTOR);
                    data.writeStrongBinder(handler != null ? handler.asBinder() : null);
                    mRemote.transact(TRANSACTION_getFramebufferSize, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void getFramebufferScaling(IFloatHandler handler) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IStateQuery.DESCRIPTOR);
                    data.writeStrongBinder(handler != null ? handler.asBinder() : null);
                    mRemote.transact(TRANSACTION_getFramebufferScaling, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}

package com.norletor.iq.inkaccelerator.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-shot float result of a state query.
 */
public interface IFloatHandler extends android.os.IInterface {
    String DESCRIPTOR = "com.norletor.iq.inkaccelerator.i.IFloatHandler";

    void handle(float f) throws RemoteException;

    abstract class Stub extends Binder implements IFloatHandler {
        static final int TRANSACTION_handle = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFloatHandler asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IFloatHandler)) {
                return new Stub.Proxy(obj);
            }

            return (IFloatHandler) iInterface;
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
                case TRANSACTION_handle: {
                    float f = data.readFloat();
                    this.handle(f);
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

        private static class Proxy implements IFloatHandler {
            private IBinder mRemote;

            Proxy(IBinder obj) {
                mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void handle(float f) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IFloatHandler.DESCRIPTOR);
                    data.writeFloat(f);
                    mRemote.transact(TRANSACTION_handle, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}

package com.norletor.iq.inkaccelerator.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Called by the service once a resource it was sent (a bitmap) may be recycled.
 */
public interface IResourceRecycler extends android.os.IInterface {
    String DESCRIPTOR = "com.norletor.iq.inkaccelerator.i.IResourceRecycler";

    void recycleResource() throws RemoteException;

    abstract class Stub extends Binder implements IResourceRecycler {
        static final int TRANSACTION_recycleResource = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IResourceRecycler asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IResourceRecycler)) {
                return new Stub.Proxy(obj);
            }

            return (IResourceRecycler) iInterface;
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
                case TRANSACTION_recycleResource: {
                    this.recycleResource();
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

        private static class Proxy implements IResourceRecycler {
            private IBinder mRemote;

            Proxy(IBinder obj) {
                mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void recycleResource() throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IResourceRecycler.DESCRIPTOR);
                    mRemote.transact(TRANSACTION_recycleResource, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}

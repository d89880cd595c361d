package com.norletor.iq.hwdata.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The HW data service: hands out the board's descriptor files (hw.json and others) by name.
 */
public interface IHwData extends android.os.IInterface {
    String DESCRIPTOR = "com.norletor.iq.hwdata.i.IHwData";

    /**
     * The file's bytes, or null when the service has no such file.
     */
    byte[] read(String filename) throws RemoteException;

    abstract class Stub extends Binder implements IHwData {
        static final int TRANSACTION_read = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHwData asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IHwData)) {
                return new Stub.Proxy(obj);
            }

            return (IHwData) iInterface;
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
                case TRANSACTION_read: {
                    byte[] _result = this.read(data.readString());
                    reply.writeNoException();
                    reply.writeByteArray(_result);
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

        private static class Proxy implements IHwData {
            private IBinder mRemote;

            Proxy(IBinder obj) {
                mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public byte[] read(String filename) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IHwData.DESCRIPTOR);
                    data.writeString(filename);
                    mRemote.transact(TRANSACTION_read, data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

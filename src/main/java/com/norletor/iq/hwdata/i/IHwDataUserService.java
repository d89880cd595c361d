package com.norletor.iq.hwdata.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The HW data service's entry binder: getService() gives the IHwData binder.
 */
public interface IHwDataUserService extends android.os.IInterface {
    String DESCRIPTOR = "com.norletor.iq.hwdata.i.IHwDataUserService";

    IBinder getService() throws RemoteException;

    abstract class Stub extends Binder implements IHwDataUserService {
        static final int TRANSACTION_getService = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHwDataUserService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IHwDataUserService)) {
                return new Stub.Proxy(obj);
            }

            return (IHwDataUserService) iInterface;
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
                case TRANSACTION_getService: {
                    IBinder _result = this.getService();

                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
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

        private static class Proxy implements IHwDataUserService {
            private IBinder mRemote;

            Proxy(IBinder obj) {
                mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public IBinder getService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IBinder _result;

                try {
                    data.writeInterfaceToken(IHwDataUserService.DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getService, data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }

                return _result;
            }
        }
    }
}

package com.norletor.commonframework.handwritingrecognition.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.norletor.commonframework.handwritingrecognition.LocaleStatus;

/**
 * One-way listener of the HWR service's asset installs: told the status of the latest install
 * when it is added and on each change.
 */
public interface IHWRInstallListener extends IInterface {
    String DESCRIPTOR = "com.norletor.commonframework.handwritingrecognition.service.IHWRInstallListener";

    void onStatusChanged(LocaleStatus status) throws RemoteException;

    abstract class Stub extends Binder implements IHWRInstallListener {
        static final int TRANSACTION_onStatusChanged = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHWRInstallListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IHWRInstallListener) {
                return (IHWRInstallListener) iInterface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onStatusChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onStatusChanged(data.readTypedObject(LocaleStatus.CREATOR));
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IHWRInstallListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onStatusChanged(LocaleStatus status) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(status, 0);
                    mRemote.transact(TRANSACTION_onStatusChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}

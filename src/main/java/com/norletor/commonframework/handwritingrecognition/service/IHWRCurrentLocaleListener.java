package com.norletor.commonframework.handwritingrecognition.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-way listener of the HWR service's current locale: told the locale's name when it is added
 * and on each change.
 */
public interface IHWRCurrentLocaleListener extends IInterface {
    String DESCRIPTOR = "com.norletor.commonframework.handwritingrecognition.service.IHWRCurrentLocaleListener";

    void onChange(String locale) throws RemoteException;

    abstract class Stub extends Binder implements IHWRCurrentLocaleListener {
        static final int TRANSACTION_onChange = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHWRCurrentLocaleListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IHWRCurrentLocaleListener) {
                return (IHWRCurrentLocaleListener) iInterface;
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
                case TRANSACTION_onChange:
                    data.enforceInterface(DESCRIPTOR);
                    onChange(data.readString());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IHWRCurrentLocaleListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onChange(String locale) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(locale);
                    mRemote.transact(TRANSACTION_onChange, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}

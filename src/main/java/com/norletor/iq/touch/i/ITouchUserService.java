/*
 * Lets a client fetch a binder from a service through a synchronous Binder call. The Proxy sends a
 * call carrying only the interface token and waits for the reply. The Stub calls getService and
 * writes a no-exception marker, then the returned binder. Unlike the listener interfaces beside
 * it, this call is two-way, so results and remote exceptions come back to the caller.
 */
package com.norletor.iq.touch.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITouchUserService extends android.os.IInterface {
    String DESCRIPTOR = "com.norletor.iq.touch.i.ITouchUserService";

    IBinder getService() throws RemoteException;

    abstract class Stub extends Binder implements ITouchUserService {
        static final int TRANSACTION_getService = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITouchUserService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof ITouchUserService)) {
                return new Stub.Proxy(obj);
            }

            return (ITouchUserService) iInterface;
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
                case TRANSACTION_getService: {
                    IBinder _result = this.getService();

                    // The no-exception marker must come before the result, because the Proxy calls
                    // readException before reading the binder.
                    reply.writeNoException();
                    // A null result is allowed: writeStrongBinder writes it, and readStrongBinder
                    // on the other side returns null.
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

        private static class Proxy implements ITouchUserService {
            private IBinder mRemote;

            Proxy(IBinder obj) {
                mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return ITouchUserService.DESCRIPTOR;
            }

            @Override
            public IBinder getService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IBinder _result;

                try {
                    data.writeInterfaceToken(ITouchUserService.DESCRIPTOR);
                    // Flags 0 makes this a blocking call: transact returns only after the Stub has
                    // filled _reply.
                    mRemote.transact(TRANSACTION_getService, data, _reply, 0);
                    // readException rethrows an exception the Stub side wrote into the reply, so
                    // it must run before the binder is read.
                    _reply.readException();
                    _result = _reply.readStrongBinder();

                } finally {
                    // Both Parcels are recycled even if transact or readException throws. _result
                    // is only used after the finally block, once it has been set.
                    _reply.recycle();
                    data.recycle();
                }

                return _result;
            }
        }
    }

    class Default implements ITouchUserService {
        @Override
        public IBinder getService() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}

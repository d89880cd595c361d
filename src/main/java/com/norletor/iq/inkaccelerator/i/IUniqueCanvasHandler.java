package com.norletor.iq.inkaccelerator.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-shot delivery of the unique canvas; null when none can be had.
 */
public interface IUniqueCanvasHandler extends android.os.IInterface {
    String DESCRIPTOR = "com.norletor.iq.inkaccelerator.i.IUniqueCanvasHandler";

    void handle(IUniqueCanvas canvas) throws RemoteException;

    abstract class Stub extends Binder implements IUniqueCanvasHandler {
        static final int TRANSACTION_handle = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUniqueCanvasHandler asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IUniqueCanvasHandler)) {
                return new Stub.Proxy(obj);
            }

            return (IUniqueCanvasHandler) iInterface;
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
                    IUniqueCanvas canvas = IUniqueCanvas.Stub.asInterface(data.readStrongBinder());
                    this.handle(canvas);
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

        private static class Proxy implements IUniqueCanvasHandler {
            private IBinder mRemote;

            Proxy(IBinder obj) {
                mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void handle(IUniqueCanvas canvas) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IUniqueCanvasHandler.DESCRIPTOR);
                    data.writeStrongBinder(canvas != null ? canvas.asBinder() : null);
                    mRemote.transact(TRANSACTION_handle, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}

package com.norletor.iq.inkaccelerator.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The ink accelerator service: its state queries and the unique canvas, handed out per token.
 */
public interface IInkAcceleratorService extends android.os.IInterface {
    String DESCRIPTOR = "com.norletor.iq.inkaccelerator.i.IInkAcceleratorService";

    IStateQuery getStateQuery() throws RemoteException;

    void getUniqueCanvas(IBinder token, IUniqueCanvasHandler handler) throws RemoteException;

    void reinitializeDisplayControllerFramebuffer() throws RemoteException;

    abstract class Stub extends Binder implements IInkAcceleratorService {
        static final int TRANSACTION_getStateQuery = 1;
        static final int TRANSACTION_getUniqueCanvas = 2;
        static final int TRANSACTION_reinitializeDisplayControllerFramebuffer = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInkAcceleratorService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IInkAcceleratorService)) {
                return new Stub.Proxy(obj);
            }

            return (IInkAcceleratorService) iInterface;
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
                case TRANSACTION_getStateQuery: {
                    IStateQuery _result = this.getStateQuery();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getUniqueCanvas: {
                    IBinder token = data.readStrongBinder();
                    IUniqueCanvasHandler handler = IUniqueCanvasHandler.Stub.asInterface(data.readStrongBinder());
                    this.getUniqueCanvas(token, handler);
                    return true;
                }
                case TRANSACTION_reinitializeDisplayControllerFramebuffer: {
                    this.reinitializeDisplayControllerFramebuffer();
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

        private static class Proxy implements IInkAcceleratorService {
            private IBinder mRemote;

            Proxy(IBinder obj) {
                mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public IStateQuery getStateQuery() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IInkAcceleratorService.DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getStateQuery, data, _reply, 0);
                    _reply.readException();
                    return IStateQuery.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getUniqueCanvas(IBinder token, IUniqueCanvasHandler handler) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IInkAcceleratorService.DESCRIPTOR);
                    data.writeStrongBinder(token);
                    data.writeStrongBinder(handler != null ? handler.asBinder() : null);
                    mRemote.transact(TRANSACTION_getUniqueCanvas, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void reinitializeDisplayControllerFramebuffer() throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IInkAcceleratorService.DESCRIPTOR);
                    mRemote.transact(TRANSACTION_reinitializeDisplayControllerFramebuffer, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}

package com.norletor.iq.inkaccelerator.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.norletor.iq.inkaccelerator.i.IUniqueCanvasArgs.ClearArgs;
import com.norletor.iq.inkaccelerator.i.IUniqueCanvasArgs.DrawBitmapArgs;
import com.norletor.iq.inkaccelerator.i.IUniqueCanvasArgs.DrawConvexPolygonsArgs;

/**
 * The hardware wet-ink layer. Every call carries the token the canvas was obtained with.
 */
public interface IUniqueCanvas extends android.os.IInterface {
    String DESCRIPTOR = "com.norletor.iq.inkaccelerator.i.IUniqueCanvas";

    void drawBitmap(IBinder token, DrawBitmapArgs args) throws RemoteException;

    void drawConvexPolygons(IBinder token, DrawConvexPolygonsArgs args) throws RemoteException;

    void clear(IBinder token, ClearArgs args) throws RemoteException;

    void clearScreen(IBinder token) throws RemoteException;

    void release(IBinder token) throws RemoteException;

    abstract class Stub extends Binder implements IUniqueCanvas {
        static final int TRANSACTION_drawBitmap = 1;
        static final int TRANSACTION_drawConvexPolygons = 2;
        static final int TRANSACTION_clear = 3;
        static final int TRANSACTION_clearScreen = 4;
        static final int TRANSACTION_release = 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUniqueCanvas asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IUniqueCanvas)) {
                return new Stub.Proxy(obj);
            }

            return (IUniqueCanvas) iInterface;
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
                case TRANSACTION_drawBitmap: {
                    IBinder token = data.readStrongBinder();
                    DrawBitmapArgs args = data.readInt() != 0 ? DrawBitmapArgs.CREATOR.createFromParcel(data) : null;
                    this.drawBitmap(token, args);
                    return true;
                }
                case TRANSACTION_drawConvexPolygons: {
                    IBinder token = data.readStrongBinder();
                    DrawConvexPolygonsArgs args = data.readInt() != 0 ? DrawConvexPolygonsArgs.CREATOR.createFromParcel(data) : null;
                    this.drawConvexPolygons(token, args);
                    return true;
                }
                case TRANSACTION_clear: {
                    IBinder token = data.readStrongBinder();
                    ClearArgs args = data.readInt() != 0 ? ClearArgs.CREATOR.createFromParcel(data) : null;
                    this.clear(token, args);
                    return true;
                }
                case TRANSACTION_clearScreen: {
                    IBinder token = data.readStrongBinder();
                    this.clearScreen(token);
                    return true;
                }
                case TRANSACTION_release: {
                    IBinder token = data.readStrongBinder();
                    this.release(token);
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

        private static class Proxy implements IUniqueCanvas {
            private IBinder mRemote;

            Proxy(IBinder obj) {
                mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void drawBitmap(IBinder token, DrawBitmapArgs args) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IUniqueCanvas.DESCRIPTOR);
                    data.writeStrongBinder(token);
                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_drawBitmap, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void drawConvexPolygons(IBinder token, DrawConvexPolygonsArgs args) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IUniqueCanvas.DESCRIPTOR);
                    data.writeStrongBinder(token);
                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_drawConvexPolygons, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void clear(IBinder token, ClearArgs args) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IUniqueCanvas.DESCRIPTOR);
                    data.writeStrongBinder(token);
                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_clear, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void clearScreen(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IUniqueCanvas.DESCRIPTOR);
                    data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_clearScreen, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void release(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IUniqueCanvas.DESCRIPTOR);
                    data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_release, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}

package com.norletor.commonframework.handwritingrecognition.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The handwriting recognition service: the current locale and the text assets of each locale.
 * Calls that answer through a result callback are one-way; adding a listener returns its handle.
 * Bundle keys: "locale" (current locale), "path" (text data folder), "relativePath" (installed
 * folder below the service's base folder), "assets" (a LocaleStatus list).
 */
public interface IHWRService extends IInterface {
    String DESCRIPTOR = "com.norletor.commonframework.handwritingrecognition.service.IHWRService";

    void getCurrentLocale(IHWRBundleResult resultListener) throws RemoteException;

    void setCurrentLocale(String locale, IHWRResult resultListener) throws RemoteException;

    void getLocalTextDataPath(String locale, IHWRBundleResult resultListener) throws RemoteException;

    void installTextAssets(String locale, IHWRBundleResult resultListener) throws RemoteException;

    void uninstallTextAssets(String locale, IHWRResult resultListener) throws RemoteException;

    void listTextAssets(IHWRBundleResult resultListener) throws RemoteException;

    IHWRListenerHandler addInstallListener(IHWRInstallListener listener) throws RemoteException;

    IHWRListenerHandler addCurrentLocaleListener(IHWRCurrentLocaleListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IHWRService {
        static final int TRANSACTION_getCurrentLocale = 1;
        static final int TRANSACTION_setCurrentLocale = 2;
        static final int TRANSACTION_getLocalTextDataPath = 3;
        static final int TRANSACTION_installTextAssets = 4;
        static final int TRANSACTION_uninstallTextAssets = 5;
        static final int TRANSACTION_listTextAssets = 6;
        static final int TRANSACTION_addInstallListener = 7;
        static final int TRANSACTION_addCurrentLocaleListener = 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHWRService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IHWRService) {
                return (IHWRService) iInterface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_getCurrentLocale || code > TRANSACTION_addCurrentLocaleListener) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getCurrentLocale:
                    getCurrentLocale(IHWRBundleResult.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_setCurrentLocale: {
                    String locale = data.readString();
                    setCurrentLocale(locale, IHWRResult.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_getLocalTextDataPath: {
                    String locale = data.readString();
                    getLocalTextDataPath(locale, IHWRBundleResult.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_installTextAssets: {
                    String locale = data.readString();
                    installTextAssets(locale, IHWRBundleResult.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_uninstallTextAssets: {
                    String locale = data.readString();
                    uninstallTextAssets(locale, IHWRResult.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_listTextAssets:
                    listTextAssets(IHWRBundleResult.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_addInstallListener: {
                    IHWRListenerHandler handler =
                            addInstallListener(IHWRInstallListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeStrongBinder(handler != null ? handler.asBinder() : null);
                    return true;
                }
                default: {
                    IHWRListenerHandler handler =
                            addCurrentLocaleListener(IHWRCurrentLocaleListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeStrongBinder(handler != null ? handler.asBinder() : null);
                    return true;
                }
            }
        }

        private static class Proxy implements IHWRService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void getCurrentLocale(IHWRBundleResult resultListener) throws RemoteException {
                oneway(TRANSACTION_getCurrentLocale, null, resultListener);
            }

            @Override
            public void setCurrentLocale(String locale, IHWRResult resultListener) throws RemoteException {
                oneway(TRANSACTION_setCurrentLocale, locale, resultListener);
            }

            @Override
            public void getLocalTextDataPath(String locale, IHWRBundleResult resultListener) throws RemoteException {
                oneway(TRANSACTION_getLocalTextDataPath, locale, resultListener);
            }

            @Override
            public void installTextAssets(String locale, IHWRBundleResult resultListener) throws RemoteException {
                oneway(TRANSACTION_installTextAssets, locale, resultListener);
            }

            @Override
            public void uninstallTextAssets(String locale, IHWRResult resultListener) throws RemoteException {
                oneway(TRANSACTION_uninstallTextAssets, locale, resultListener);
            }

            @Override
            public void listTextAssets(IHWRBundleResult resultListener) throws RemoteException {
                oneway(TRANSACTION_listTextAssets, null, resultListener);
            }

            @Override
            public IHWRListenerHandler addInstallListener(IHWRInstallListener listener) throws RemoteException {
                return addListener(TRANSACTION_addInstallListener, listener);
            }

            @Override
            public IHWRListenerHandler addCurrentLocaleListener(IHWRCurrentLocaleListener listener) throws RemoteException {
                return addListener(TRANSACTION_addCurrentLocaleListener, listener);
            }

            /**
             * Writes the locale (when the call has one) and the callback, and returns at once.
             */
            private void oneway(int code, String locale, IInterface callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code != TRANSACTION_getCurrentLocale && code != TRANSACTION_listTextAssets) {
                        data.writeString(locale);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            private IHWRListenerHandler addListener(int code, IInterface listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return IHWRListenerHandler.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

package com.norletor.iq.featureflags.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The feature flags service: whether a feature is on, the features it knows, and overrides set
 * at a priority (FeatureFlagsExt's Priority values).
 */
public interface IFeatureFlagsService extends android.os.IInterface {
    String DESCRIPTOR = "com.norletor.iq.featureflags.i.IFeatureFlagsService";

    boolean isFeatureEnabled(String name) throws RemoteException;

    List<FeatureInfo> getOverrideFeatures() throws RemoteException;

    List<FeatureInfo> getAllSupportedFeatures() throws RemoteException;

    void setFeatureInfo(FeatureInfo feature, int priority) throws RemoteException;

    void setFeaturesInfoList(List<FeatureInfo> features, int priority) throws RemoteException;

    void clearFeatureOverride(String name, int priority) throws RemoteException;

    abstract class Stub extends Binder implements IFeatureFlagsService {
        static final int TRANSACTION_isFeatureEnabled = 1;
        static final int TRANSACTION_getOverrideFeatures = 2;
        static final int TRANSACTION_getAllSupportedFeatures = 3;
        static final int TRANSACTION_setFeatureInfo = 4;
        static final int TRANSACTION_setFeaturesInfoList = 5;
        static final int TRANSACTION_clearFeatureOverride = 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFeatureFlagsService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IFeatureFlagsService)) {
                return new Stub.Proxy(obj);
            }

            return (IFeatureFlagsService) iInterface;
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
                case TRANSACTION_isFeatureEnabled: {
                    boolean _result = this.isFeatureEnabled(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getOverrideFeatures: {
                    List<FeatureInfo> _result = this.getOverrideFeatures();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getAllSupportedFeatures: {
                    List<FeatureInfo> _result = this.getAllSupportedFeatures();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_setFeatureInfo: {
                    FeatureInfo feature = data.readInt() != 0 ? FeatureInfo.CREATOR.createFromParcel(data) : null;
                    this.setFeatureInfo(feature, data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setFeaturesInfoList: {
                    List<FeatureInfo> features = data.createTypedArrayList(FeatureInfo.CREATOR);
                    this.setFeaturesInfoList(features, data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearFeatureOverride: {
                    String name = data.readString();
                    this.clearFeatureOverride(name, data.readInt());
                    reply.writeNoException();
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

        private static class Proxy implements IFeatureFlagsService {
            private IBinder mRemote;

            Proxy(IBinder obj) {
                mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends the call and returns the reply, already checked for a remote exception. The
             * caller reads the result and recycles the reply.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, _reply, 0);
                    _reply.readException();
                    return _reply;
                } catch (RuntimeException | RemoteException e) {
                    _reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private static Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public boolean isFeatureEnabled(String name) throws RemoteException {
                Parcel data = request();
                data.writeString(name);
                Parcel _reply = call(TRANSACTION_isFeatureEnabled, data);
                try {
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public List<FeatureInfo> getOverrideFeatures() throws RemoteException {
                Parcel _reply = call(TRANSACTION_getOverrideFeatures, request());
                try {
                    return _reply.createTypedArrayList(FeatureInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public List<FeatureInfo> getAllSupportedFeatures() throws RemoteException {
                Parcel _reply = call(TRANSACTION_getAllSupportedFeatures, request());
                try {
                    return _reply.createTypedArrayList(FeatureInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void setFeatureInfo(FeatureInfo feature, int priority) throws RemoteException {
                Parcel data = request();
                if (feature != null) {
                    data.writeInt(1);
                    feature.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                data.writeInt(priority);
                call(TRANSACTION_setFeatureInfo, data).recycle();
            }

            @Override
            public void setFeaturesInfoList(List<FeatureInfo> features, int priority) throws RemoteException {
                Parcel data = request();
                data.writeTypedList(features);
                data.writeInt(priority);
                call(TRANSACTION_setFeaturesInfoList, data).recycle();
            }

            @Override
            public void clearFeatureOverride(String name, int priority) throws RemoteException {
                Parcel data = request();
                data.writeString(name);
                data.writeInt(priority);
                call(TRANSACTION_clearFeatureOverride, data).recycle();
            }
        }
    }
}

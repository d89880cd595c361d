/*
 * Carries pen configuration callbacks across Binder. A Proxy on the calling side packs each call
 * into a Parcel and sends it one-way. The Stub on the receiving side unpacks it in onTransact and
 * invokes the matching abstract method. asInterface chooses between the local Stub and a new Proxy
 * for a binder. Nullable objects go through _Parcel with an int presence flag, and the Proxy's
 * write order must match the Stub's read order field for field.
 */
package com.norletor.iq.touch.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IPenConfigurationListener extends IInterface {
    /**
     * Every Proxy call writes this as the interface token, and onTransact checks it with
     * enforceInterface, so sender and receiver must hold the same string.
     */
    String DESCRIPTOR = "com.norletor.iq.touch.i.IPenConfigurationListener";

    void onPenConfigObtained(int iStylusSlotID, PenConfiguration[] vPenConfigurations,
                             PenConfiguration primaryPenConfig, PenConfiguration secondaryPenConfig) throws RemoteException;
    void onToolSlotChanged(int iStylusSlotID, PenConfiguration newPenConfig) throws RemoteException;

    abstract class Stub extends Binder implements IPenConfigurationListener {
        /**
         * Proxy and Stub share these codes; changing a number on one side only sends calls to the
         * wrong method or to super.onTransact.
         */
        static final int TRANSACTION_onPenConfigObtained = 1;
        static final int TRANSACTION_onToolSlotChanged = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPenConfigurationListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            // When the binder lives in this process, queryLocalInterface returns the Stub itself
            // and calls skip parceling; otherwise a Proxy wraps the remote binder.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IPenConfigurationListener)) {
                return new IPenConfigurationListener.Stub.Proxy(obj);
            }

            return (IPenConfigurationListener) iInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Binder reserves codes 1 to 0x00FFFFFF for user calls, and only these carry an
            // interface token; a wrong token makes enforceInterface throw before any argument is
            // read.
            if (code >= 0x00000001 && code <= 0x00FFFFFF) {
                data.enforceInterface(DESCRIPTOR);
            }

            // This is Binder's interface-query code; the reply is the descriptor, so a caller can
            // learn which interface the binder implements.
            if (code == 0x5F4E5446) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch(code) {
                case TRANSACTION_onPenConfigObtained: {
                    int iStylusSlotID = data.readInt();
                    // Arguments are read in the exact order the Proxy writes them: slot ID, then
                    // the array (a length of -1 gives null), then the two flagged configurations.
                    PenConfiguration[] vPenConfigurations = data.createTypedArray(PenConfiguration.CREATOR);
                    PenConfiguration primaryPenConfig = _Parcel.readTypedObject(data, PenConfiguration.CREATOR);
                    PenConfiguration secondaryPenConfig = _Parcel.readTypedObject(data, PenConfiguration.CREATOR);

                    this.onPenConfigObtained(iStylusSlotID, vPenConfigurations, primaryPenConfig, secondaryPenConfig);
                    return true;
                }

                case TRANSACTION_onToolSlotChanged: {
                    int iStylusSlotID = data.readInt();
                    PenConfiguration newPenConfig = _Parcel.readTypedObject(data, PenConfiguration.CREATOR);

                    this.onToolSlotChanged(iStylusSlotID, newPenConfig);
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

        private static class Proxy implements IPenConfigurationListener {
            private IBinder mRemote;

            Proxy(IBinder obj) {
                mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return IPenConfigurationListener.DESCRIPTOR;
            }

            @Override
            public void onPenConfigObtained(int iStylusSlotID, PenConfiguration[] vPenConfigurations,
                                            PenConfiguration primaryPenConfig, PenConfiguration secondaryPenConfig) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IPenConfigurationListener.DESCRIPTOR);

                    data.writeInt(iStylusSlotID);
                    data.writeTypedArray(vPenConfigurations, 0);
                    _Parcel.writeTypedObject(data, primaryPenConfig, 0);
                    _Parcel.writeTypedObject(data, secondaryPenConfig, 0);

                    // With FLAG_ONEWAY, transact returns without waiting for the receiver, so the
                    // method's result and any exception it throws never reach this caller.
                    mRemote.transact(TRANSACTION_onPenConfigObtained, data, null, IBinder.FLAG_ONEWAY);

                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onToolSlotChanged(int iStylusSlotID, PenConfiguration newPenConfig) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IPenConfigurationListener.DESCRIPTOR);

                    data.writeInt(iStylusSlotID);
                    _Parcel.writeTypedObject(data, newPenConfig, 0);

                    mRemote.transact(TRANSACTION_onToolSlotChanged, data, null, IBinder.FLAG_ONEWAY);

                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * Every method is a no-op and the binder is null, so this fits wherever a listener object is
     * required but nothing should happen.
     */
    class Default implements IPenConfigurationListener {

        @Override
        public void onPenConfigObtained(int stylusSlotID, PenConfiguration[] penConfigs, PenConfiguration primaryPenConfig, PenConfiguration secondaryPenConfig) throws RemoteException {

        }

        @Override
        public void onToolSlotChanged(int stylusSlotID, PenConfiguration newPenConfig) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    class _Parcel {
        private static <T> T readTypedObject(Parcel data, Parcelable.Creator<T> creator) {
            int present = data.readInt();
            if (present != 0) {
                return creator.createFromParcel(data);
            }
            return null;
        }

        /**
         * A non-null object is written as 1 followed by its own fields, and null is written as a
         * lone 0. readTypedObject turns that 0 back into null without calling the creator.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel data, T object, int flag) {
            if (object != null) {
                data.writeInt(1);
                object.writeToParcel(data, flag);
            } else {
                data.writeInt(0);
            }
        }
    }
}

/*
 * Reports a tool's status through Binder: three strings for name, manufacturer and model, then
 * battery status, battery percentage and an active flag. The Proxy writes these six values in that
 * order and sends them one-way. The Stub reads them back in the same order and calls
 * onToolStatusEvent. asInterface returns the local Stub in the same process and a Proxy otherwise,
 * and Default ignores the event.
 */
package com.norletor.iq.touch.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IToolStatusEventListener extends IInterface {
    String DESCRIPTOR = "com.norletor.iq.touch.i.IToolStatusEventListener";

    void onToolStatusEvent(String szToolName, String szToolManufacturerName, String szToolModel, int iBatStatus, int iBatPercentage, boolean active) throws RemoteException;
    abstract class Stub extends Binder implements IToolStatusEventListener {
        static final int TRANSACTION_onToolStatusEvent = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IToolStatusEventListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            // In the same process the Stub is returned directly, so calls run without parceling.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IToolStatusEventListener)) {
                return new IToolStatusEventListener.Stub.Proxy(obj);
            }
            return (IToolStatusEventListener) iInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every user call must start with this interface's token; a Parcel built for another
            // interface makes enforceInterface throw before any value is read.
            if (code >= 0x00000001 && code <= 0x00FFFFFF) {
                data.enforceInterface(DESCRIPTOR);
            }

            if (code == 0x5F4E5446) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_onToolStatusEvent: {
                    // readString and writeString carry null as well as text, so any of the three
                    // names may arrive as null.
                    String szToolName = data.readString();
                    String szToolManufacturerName = data.readString();
                    String szToolModel = data.readString();
                    int iBatStatus = data.readInt();
                    int iBatPercentage = data.readInt();
                    // The active flag is stored as an int: a 1 written by the Proxy reads back as
                    // true, a 0 as false.
                    boolean active = data.readInt() != 0;

                    this.onToolStatusEvent(szToolName, szToolManufacturerName, szToolModel, iBatStatus, iBatPercentage, active);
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

        private static class Proxy implements IToolStatusEventListener {
            private IBinder mRemote;

            Proxy(IBinder obj) {
                mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return IToolStatusEventListener.DESCRIPTOR;
            }

            @Override
            public void onToolStatusEvent(String szToolName, String szToolManufacturerName, String szToolModel,
                                          int iBatteryStatus, int iBatteryPercent, boolean active) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IToolStatusEventListener.DESCRIPTOR);

                    data.writeString(szToolName);
                    data.writeString(szToolManufacturerName);
                    data.writeString(szToolModel);
                    // Battery values pass through unchanged and no range is checked here, so a
                    // percentage outside 0 to 100 reaches the receiver as is.
                    data.writeInt(iBatteryStatus);
                    data.writeInt(iBatteryPercent);
                    data.writeInt(active ? 1 : 0);

                    // This is a one-way transact: the call returns without waiting, and nothing
                    // the receiver does is reported back to this method.
                    mRemote.transact(TRANSACTION_onToolStatusEvent, data, null, IBinder.FLAG_ONEWAY);

                } finally {
                    data.recycle();
                }
            }
        }
    }

    class Default implements IToolStatusEventListener {

        @Override
        public void onToolStatusEvent(String szToolName, String szToolManufacturerName, String szToolModel, int iBatteryStatus, int iBatteryPercent, boolean active) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}

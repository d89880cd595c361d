/*
 * Sends a pen lock event through Binder. The Proxy writes the slot ID, a boolean as an int and the
 * tip type, and sends them one-way. The Stub reads the three values back in the same order and
 * calls onPenLockEvent. asInterface returns the local Stub when the binder is in this process and
 * a Proxy otherwise, and Default does nothing.
 */
package com.norletor.iq.touch.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPenLockStatusListener extends IInterface {
    String DESCRIPTOR = "com.norletor.iq.touch.i.IPenLockStatusListener";

    void onPenLockEvent(int stylusSlotID, boolean hasSettings, int iPenTipType) throws RemoteException;

    abstract class Stub extends Binder implements IPenLockStatusListener {
        static final int TRANSACTION_onPenLockEvent = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPenLockStatusListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IPenLockStatusListener)) {
                return new IPenLockStatusListener.Stub.Proxy(obj);
            }
            return (IPenLockStatusListener) iInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user-call range 1 to 0x00FFFFFF carry the interface token, so only
            // they are checked against DESCRIPTOR.
            if (code >= 0x00000001 && code <= 0x00FFFFFF) {
                data.enforceInterface(DESCRIPTOR);
            }

            if (code == 0x5F4E5446) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch(code){
                case TRANSACTION_onPenLockEvent: {
                    int stylusSlotID = data.readInt();
                    // The boolean travels as an int: the Proxy writes 1 or 0, and any nonzero
                    // value read here counts as true.
                    boolean hasSettings = data.readInt() != 0;
                    int iPenTipType = data.readInt();

                    this.onPenLockEvent(stylusSlotID, hasSettings, iPenTipType);
                    return true;
                }

                default: {
                    // Codes this interface does not define, such as standard Binder requests, go
                    // to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IPenLockStatusListener {
            private IBinder mRemote;

            Proxy(IBinder obj) {
                mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return IPenLockStatusListener.DESCRIPTOR;
            }

            @Override
            public void onPenLockEvent(int stylusSlotID, boolean hasSettings, int iPenTipType) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IPenLockStatusListener.DESCRIPTOR);
                    data.writeInt(stylusSlotID);
                    data.writeInt(hasSettings ? 1 : 0);
                    data.writeInt(iPenTipType);

                    // The call is one-way with a null reply, so it returns once queued, and an
                    // exception thrown by the receiver's onPenLockEvent is not seen here.
                    mRemote.transact(TRANSACTION_onPenLockEvent, data, null, IBinder.FLAG_ONEWAY);

                } finally {
                    // Recycling in finally returns the Parcel to the pool even if transact throws
                    // RemoteException.
                    data.recycle();
                }
            }

        }
    }

    class Default implements IPenLockStatusListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onPenLockEvent(int stylusSlotID, boolean hasSettings, int iPenTipType) throws RemoteException {

        }
    }

}

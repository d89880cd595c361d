/*
 * Delivers pen tray events through Binder. The Proxy packs the tray, event type, slot ID, settings
 * flag and tip into five ints in that order and sends them one-way. The Stub reads the five ints
 * in the same order, turns the fourth back into a boolean and calls onPenTrayEvent. asInterface
 * hands back the local Stub or a Proxy for a remote binder, and Default ignores every event.
 */
package com.norletor.iq.touch.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPenTrayEventListener extends IInterface {
    String DESCRIPTOR = "com.norletor.iq.touch.i.IPenTrayEventListener";
    /**
     * This marks a slot ID that is not valid. Nothing in this interface checks for it, so the
     * receiver decides how to treat it.
     */
    int INVALID_SLOT_ID = -1;

    void onPenTrayEvent(int whichTray, int eventType, int iStylusSlotID, boolean hasSettings, int iPenTip) throws RemoteException;
    abstract class Stub extends Binder implements IPenTrayEventListener {
        static final int TRANSACTION_onPenTrayEvent = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPenTrayEventListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            // A Proxy is made when the binder lives in another process or when its local interface
            // is not of this type.
            if (iInterface == null || !(iInterface instanceof IPenTrayEventListener)) {
                return new IPenTrayEventListener.Stub.Proxy(obj);
            }
            return (IPenTrayEventListener) iInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= 0x00000001 && code <= 0x00FFFFFF) {
                data.enforceInterface(DESCRIPTOR);
            }

            // This is Binder's interface-query code, answered with the descriptor. It lies outside
            // the user-call range, so no token is enforced for it.
            if (code == 0x5F4E5446) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch(code){
                case TRANSACTION_onPenTrayEvent: {
                    int whichTray = data.readInt();
                    int eventType = data.readInt();
                    int iStylusSlotID = data.readInt();
                    // Nonzero means true; the Proxy only ever writes 1 or 0 for this value.
                    boolean hasSettings = data.readInt() != 0;
                    int iPenTip = data.readInt();

                    this.onPenTrayEvent(whichTray, eventType, iStylusSlotID, hasSettings, iPenTip);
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

        private static class Proxy implements IPenTrayEventListener {
            private IBinder mRemote;

            Proxy(IBinder obj) {
                mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return IPenTrayEventListener.DESCRIPTOR;
            }

            @Override
            public void onPenTrayEvent(int whichTray, int eventType, int iStylusSlotID, boolean hasSettings, int iPenTip) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IPenTrayEventListener.DESCRIPTOR);
                    data.writeInt(whichTray);
                    data.writeInt(eventType);
                    data.writeInt(iStylusSlotID);
                    data.writeInt(hasSettings ? 1 : 0);
                    data.writeInt(iPenTip);

                    // With FLAG_ONEWAY the reply Parcel can be null, since the receiver writes
                    // nothing back and this call does not wait for it.
                    mRemote.transact(TRANSACTION_onPenTrayEvent, data, null, IBinder.FLAG_ONEWAY);

                } finally {
                    data.recycle();
                }
            }
        }
    }

    class Default implements IPenTrayEventListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onPenTrayEvent(int whichTray, int eventType, int iStylusSlotID, boolean hasSettings, int iPenTip) throws RemoteException {

        }
    }

}

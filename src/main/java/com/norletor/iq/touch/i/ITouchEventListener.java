/*
 * Sends a touch event carrying tool identification data through Binder. The Proxy writes the tool
 * data behind a presence flag via _Parcel, then the contact-ink boolean as an int, and sends both
 * one-way. The Stub reads them in that order and calls onSmartTouchEvent. asInterface picks the
 * local Stub or a Proxy, and Default does nothing with the event.
 */
package com.norletor.iq.touch.i;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

@Deprecated
public interface ITouchEventListener extends IInterface {
    String DESCRIPTOR = "com.norletor.iq.touch.i.ITouchEventListener";

    /**
     * iQToolIDData here is the class in this package, com.norletor.iq.touch.i, not
     * com.norletor.iq.touch.iQToolIDData.
     */
    void onSmartTouchEvent(iQToolIDData touchInfo, boolean contactInk) throws RemoteException;

    abstract class Stub extends Binder implements ITouchEventListener {
        static final int TRANSACTION_onSmartTouchEvent = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITouchEventListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof ITouchEventListener)) {
                return new ITouchEventListener.Stub.Proxy(obj);
            }

            return (ITouchEventListener) iInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // A call whose token names another interface is rejected here, before touchInfo's flag
            // is read.
            if (code >= 0x00000001 && code <= 0x00FFFFFF) {
                data.enforceInterface(DESCRIPTOR);
            }

            if (code == 0x5F4E5446) {
                // The interface query gets the descriptor as its reply and returns true before the
                // switch is reached.
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_onSmartTouchEvent: {
                    // The flag comes first: 0 yields a null touchInfo without touching the
                    // creator, and any other value lets iQToolIDData.CREATOR read the object's
                    // fields. contactInk is read only after those fields, so both sides must agree
                    // on that layout.
                    iQToolIDData touchInfo = _Parcel.readTypedObject(data, iQToolIDData.CREATOR);
                    boolean contactInk = data.readInt() != 0;

                    this.onSmartTouchEvent(touchInfo, contactInk);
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

        private static class Proxy implements ITouchEventListener {
            private IBinder mRemote;

            Proxy(IBinder obj) {
                mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return ITouchEventListener.DESCRIPTOR;
            }

            @Override
            public void onSmartTouchEvent(iQToolIDData touchInfo, boolean contactInk) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(ITouchEventListener.DESCRIPTOR);

                    // When touchInfo is set, this writes 1 and the object's fields; when it is
                    // null, it writes just 0. So a null argument is legal and arrives as null.
                    _Parcel.writeTypedObject(data, touchInfo, 0);
                    data.writeInt(contactInk ? 1 : 0);

                    // The call is one-way with no reply Parcel, so the method returns before the
                    // receiver handles the event.
                    mRemote.transact(TRANSACTION_onSmartTouchEvent, data, null, IBinder.FLAG_ONEWAY);

                } finally {
                    data.recycle();
                }
            }
        }
    }

    class Default implements ITouchEventListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onSmartTouchEvent(iQToolIDData touchInfo, boolean contactInk) throws RemoteException {
        }
    }

    class _Parcel {
        /**
         * Reads the int flag written by writeTypedObject. For example, a Parcel holding 0 returns
         * null and leaves the read position just past the flag.
         */
        private static <T> T readTypedObject(Parcel data, Parcelable.Creator<T> creator) {
            int present = data.readInt();
            if (present != 0) {
                return creator.createFromParcel(data);
            }
            return null;
        }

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

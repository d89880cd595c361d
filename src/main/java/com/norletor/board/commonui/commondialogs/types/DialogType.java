package com.norletor.board.commonui.commondialogs.types;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelled by ordinal, so reordering or inserting constants changes how values already written
 * are read back.
 */
public enum DialogType implements Parcelable {
    PROGRESS_DIALOG,
    ALERT_DIALOG,
    INPUT_TEXT_DIALOG,
    SINGLE_CHOICE_DIALOG,
    CUSTOM_DIALOG;

    /**
     * Cached because values() returns a new array on every call.
     */
    private final static DialogType[] sValues = values();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<DialogType> CREATOR = new Parcelable.Creator<DialogType>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * writeToParcel().
         *
         * @param source parcel to read the object state from
         */
        @Override
        public DialogType createFromParcel(Parcel source) {
            // An int outside 0..4 throws ArrayIndexOutOfBoundsException.
            return sValues[source.readInt()];
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public DialogType[] newArray(int size) {
            return new DialogType[size];
        }
    };
}

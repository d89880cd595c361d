/*
 * Binder parcelable form of a feature flag, written as a size-prefixed record. writeToParcel
 * reserves an int, writes the fields, then back-fills the record's byte length. readFromParcel
 * reads fields only while they lie within that length and then jumps to its end, so readers and
 * writers with different field lists stay in step. CREATOR builds instances from a parcel for the
 * binder layer.
 */
package com.norletor.iq.featureflags.i;

import android.os.Parcel;
import android.os.Parcelable;

public class FeatureInfo implements Parcelable {
    public String name;

    public boolean enabled;

    public boolean needRestart;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int parcelableFlags) {
        // Remembered so the length can be back-filled; the stored length counts from here and
        // includes the prefix int itself.
        int startOffset = dest.dataPosition();
        // Start with length of parcel. Set this later.
        dest.writeInt(0);

        dest.writeString(this.name);
        dest.writeInt(this.enabled ? 1 : 0);
        dest.writeInt(this.needRestart ? 1 : 0);

        // Set the total length
        final int endOffset = dest.dataPosition();
        dest.setDataPosition(startOffset);
        dest.writeInt(endOffset - startOffset);
        dest.setDataPosition(endOffset);
    }

    public final void readFromParcel(Parcel source) {
        int startOffset = source.dataPosition();
        int prefixFieldCount = source.readInt();
        // A negative length is taken as no record: fields keep their defaults and the position
        // stays just after the prefix.
        if (prefixFieldCount < 0) {
            return;
        }

        try {
            this.name = source.readString();
            // Each check stops once the record's bytes are used up, so a shorter record leaves the
            // fields after it at false.
            if (source.dataPosition() - startOffset >= prefixFieldCount) {
                return;
            }

            this.enabled = source.readInt() != 0;
            if (source.dataPosition() - startOffset >= prefixFieldCount) {
                return;
            }

            this.needRestart = source.readInt() != 0;
            if (source.dataPosition() - startOffset >= prefixFieldCount) {
                return;
            }
        } finally {
            // Runs on every exit from the try and lands at the record's end, skipping any trailing
            // fields from a longer record, so the next value in the parcel is read from the right
            // place.
            source.setDataPosition(startOffset + prefixFieldCount);
        }
    }

    public static final Creator<FeatureInfo> CREATOR =
            new Creator<FeatureInfo>() {
                @Override
                public FeatureInfo createFromParcel(Parcel source) {
                    FeatureInfo item = new FeatureInfo();
                    item.readFromParcel(source);
                    return item;
                }

                @Override
                public FeatureInfo[] newArray(int size) {
                    return new FeatureInfo[size];
                }
            };
}

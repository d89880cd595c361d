/*
 * Carries a touch tool's identity fields across an Android Parcel using a size-prefixed layout.
 * writeToParcel writes a placeholder int, then the fields in a fixed order, then goes back and
 * fills in the total byte count. readFromParcel reads the fields in the same order, stopping once
 * that count is used up. It then always jumps to start plus count, so a shorter record leaves
 * later fields at their defaults and a longer one has its extra bytes skipped.
 */
package com.norletor.iq.touch.i;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public class iQToolIDData implements Parcelable
{
    public static final Creator<iQToolIDData> CREATOR = new Creator<iQToolIDData>()
    {
        // Builds an empty instance and fills it through readFromParcel, so the same size checks
        // apply.
        public iQToolIDData createFromParcel(Parcel source)
        {
            iQToolIDData dest = new iQToolIDData();
            dest.readFromParcel(source);
            return dest;
        }
        public iQToolIDData[] newArray(int size)
        {
            return new iQToolIDData[size];
        }
    };

    public int trackingID = 0;
    public int pointerID = 0;
    public int vendorID = 0;
    public int productID = 0;
    public int toolTypeExtended = 0;
    public int preferredColor = 0;
    public long serialNumber = 0;
    public byte[] blobArray;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // The size slot is reserved at the current position and patched once the fields are
        // written.
        int startPos = dest.dataPosition();
        dest.writeInt(0);
        dest.writeInt(this.trackingID);
        dest.writeInt(this.pointerID);
        dest.writeInt(this.vendorID);
        dest.writeInt(this.productID);
        dest.writeInt(this.toolTypeExtended);
        dest.writeInt(this.preferredColor);
        dest.writeLong(this.serialNumber);
        // A length-prefixed byte array; a null blob is also recorded and comes back as null.
        dest.writeByteArray(this.blobArray);
        int endPos = dest.dataPosition();
        dest.setDataPosition(startPos);
        // The count includes the 4-byte size int itself: 4 + six ints (24) + one long (8) = 36
        // bytes before the blob.
        dest.writeInt(endPos - startPos);
        dest.setDataPosition(endPos);
    }

    public final void readFromParcel(Parcel source)
    {
        int start = source.dataPosition();
        // The count is measured from the position before this int, matching how writeToParcel
        // computes it.
        int size = source.readInt();
        try
        {
            // At least 4 bytes is required because the size int alone takes 4.
            if (size < 4) throw new android.os.BadParcelableException("Parcelable too small");
            // Each check stops reading once the consumed bytes reach the size. For example, size
            // 12 reads trackingID (8 consumed) and pointerID (12 consumed), then returns, leaving
            // the rest unchanged.
            if (source.dataPosition() - start >= size) return;
            this.trackingID = source.readInt();
            if (source.dataPosition() - start >= size) return;
            this.pointerID = source.readInt();
            if (source.dataPosition() - start >= size) return;
            this.vendorID = source.readInt();
            if (source.dataPosition() - start >= size) return;
            this.productID = source.readInt();
            if (source.dataPosition() - start >= size) return;
            this.toolTypeExtended = source.readInt();
            if (source.dataPosition() - start >= size) return;
            this.preferredColor = source.readInt();
            if (source.dataPosition() - start >= size) return;
            this.serialNumber = source.readLong();
            if (source.dataPosition() - start >= size) return;
            this.blobArray = source.createByteArray();
        }
        finally
        {
            // Runs on every exit path, including the early returns and the too-small exception, so
            // the position always ends at start + size.
            if (start > Integer.MAX_VALUE - size)
            {
                throw new android.os.BadParcelableException("Overflow in the size of parcelable");
            }
            source.setDataPosition(start + size);
        }
    }
}

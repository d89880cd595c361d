package com.norletor.iq.touch.i;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wire form of touch.PenConfiguration: one length-prefixed record.
 */
public class PenConfiguration implements Parcelable
{
    public static final Creator<PenConfiguration> CREATOR = new Creator<PenConfiguration>()
    {
        public PenConfiguration createFromParcel(Parcel source)
        {
            PenConfiguration dest = new PenConfiguration();
            dest.readFromParcel(source);
            return dest;
        }
        public PenConfiguration[] newArray(int size)
        {
            return new PenConfiguration[size];
        }
    };

    public int iPenStyle = 0;
    public int iLineThickness = 0;
    public int iLineColour = 0;
    public int iLedColour = 0;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        int startPos = dest.dataPosition();
        dest.writeInt(0);
        dest.writeInt(this.iPenStyle);
        dest.writeInt(this.iLineThickness);
        dest.writeInt(this.iLineColour);
        dest.writeInt(this.iLedColour);
        int endPos = dest.dataPosition();
        dest.setDataPosition(startPos);
        dest.writeInt(endPos - startPos);
        dest.setDataPosition(endPos);
    }

    public final void readFromParcel(Parcel source)
    {
        int start = source.dataPosition();
        int size = source.readInt();
        try
        {
            if (size < 4) throw new android.os.BadParcelableException("Parcelable too small");
            if (source.dataPosition() - start >= size) return;
            this.iPenStyle = source.readInt();
            if (source.dataPosition() - start >= size) return;
            this.iLineThickness = source.readInt();
            if (source.dataPosition() - start >= size) return;
            this.iLineColour = source.readInt();
            if (source.dataPosition() - start >= size) return;
            this.iLedColour = source.readInt();
        }
        finally
        {
            source.setDataPosition(start + size);
        }
    }
}

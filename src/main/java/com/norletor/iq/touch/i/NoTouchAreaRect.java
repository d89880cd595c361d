package com.norletor.iq.touch.i;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wire form of touch.NoTouchAreaRect: one length-prefixed record, the id and then the rect.
 */
public class NoTouchAreaRect implements Parcelable
{
    public static final Creator<NoTouchAreaRect> CREATOR = new Creator<NoTouchAreaRect>()
    {
        public NoTouchAreaRect createFromParcel(Parcel source)
        {
            NoTouchAreaRect dest = new NoTouchAreaRect();
            dest.readFromParcel(source);
            return dest;
        }
        public NoTouchAreaRect[] newArray(int size)
        {
            return new NoTouchAreaRect[size];
        }
    };

    public Rect rect;
    public int id = 0;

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
        dest.writeInt(this.id);
        if (this.rect != null) {
            dest.writeInt(1);
            this.rect.writeToParcel(dest, 0);
        } else {
            dest.writeInt(0);
        }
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
            this.id = source.readInt();
            if (source.dataPosition() - start >= size) return;
            this.rect = source.readInt() != 0 ? Rect.CREATOR.createFromParcel(source) : null;
        }
        finally
        {
            source.setDataPosition(start + size);
        }
    }
}

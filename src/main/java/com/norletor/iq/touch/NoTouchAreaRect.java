/*
 * Holds an integer id and an android Rect for an area, and carries both across a Parcel:
 * writeToParcel puts the rect first and the id second, and readFromParcel reads them back in that
 * same order.
 */
package com.norletor.iq.touch;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public final class NoTouchAreaRect implements Parcelable
{
    /**
     * Id given by the no-argument constructor, which also starts with an empty Rect.
     */
    public final static int INVALID_VALUE = -1;
    public final static Parcelable.Creator<NoTouchAreaRect> CREATOR = new Parcelable.Creator<NoTouchAreaRect>() {
        public NoTouchAreaRect createFromParcel(Parcel src) {
            return new NoTouchAreaRect(src);
        }
        
        public NoTouchAreaRect[] newArray(int size) {
            return new NoTouchAreaRect[size];
        }
    };
    
    /**
     * Keeps the other type's Rect reference rather than copying it, so later changes to that Rect
     * show in both objects.
     */
    NoTouchAreaRect(final com.norletor.iq.touch.i.NoTouchAreaRect rect)
    {
        mRect=rect.rect;
        mId=rect.id;
    }
    
    public NoTouchAreaRect()
    {
        mRect=new Rect();
        mId=INVALID_VALUE;
    }

    public Rect getRect()
    {
        return mRect;
    }
    
    public int getId()
    {
        return mId;
    }
    
    private NoTouchAreaRect(Parcel src)
    {
        readFromParcel(src);
    }
    
    public NoTouchAreaRect(final int id,final Rect rect)
    {
        mRect=rect;
        mId=id;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        mRect.writeToParcel(dest, flags);
        dest.writeInt(mId);
    }
    
    public void readFromParcel(Parcel src)
    {
        // Replaces mRect with a newly created Rect rather than filling the existing one.
        mRect=Rect.CREATOR.createFromParcel(src);
        mId=src.readInt();
    }
    
    public Rect mRect;
    public int mId;
}

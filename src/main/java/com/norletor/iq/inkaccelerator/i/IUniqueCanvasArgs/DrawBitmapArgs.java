/*
 * Parcelable argument for a bitmap draw request: a screen position, the bitmap, a recycler
 * callback and a dirty rectangle. It uses the same length-prefixed record as the other argument
 * classes. readFromParcel reads the fields in exactly the order writeToParcel writes them and
 * checks after each one whether the recorded length is used up.
 */
package com.norletor.iq.inkaccelerator.i.IUniqueCanvasArgs;

import android.os.Parcel;
import android.os.Parcelable;

public class DrawBitmapArgs implements Parcelable {
    public android.graphics.Point leftTopPosition_Screen;
    public android.graphics.Bitmap bitmap;
    /**
     * Remote callback object; it crosses the parcel as a binder, not as data.
     */
    public com.norletor.iq.inkaccelerator.i.IResourceRecycler bitmapRecycler;
    public android.graphics.Rect dirtyRect_Screen;
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int sizept = dest.dataPosition();
        dest.writeInt(0);

        if (leftTopPosition_Screen != null) {
            dest.writeInt(1);
            leftTopPosition_Screen.writeToParcel(dest, 0);
        } else {
            dest.writeInt(0);
        }

        if (bitmap != null) {
            dest.writeInt(1);
            bitmap.writeToParcel(dest, 0);
        } else {
            dest.writeInt(0);
        }

        // Written with no presence flag; a null recycler becomes a null binder, which the reader
        // passes to Stub.asInterface.
        dest.writeStrongBinder((bitmapRecycler != null? bitmapRecycler.asBinder() : null));

        if (dirtyRect_Screen != null) {
            dest.writeInt(1);
            dirtyRect_Screen.writeToParcel(dest, 0);
        } else {
            dest.writeInt(0);
        }

        int endpt = dest.dataPosition();
        dest.setDataPosition(sizept);
        dest.writeInt(endpt - sizept);
        dest.setDataPosition(endpt);
    }

    public final void readFromParcel(Parcel src) {
        int beginpt = src.dataPosition();
        int sizept = src.readInt();
        if (sizept < 0)
            return; // Shouldn't happen
        try {

            if (src.readInt() != 0) {
                leftTopPosition_Screen = android.graphics.Point.CREATOR.createFromParcel(src);
            } else {
                leftTopPosition_Screen = null;
            }
            int pt = src.dataPosition();
            // An early return here covers a record written without the later fields. It leaves
            // bitmap, bitmapRecycler and dirtyRect_Screen at their previous values, which are null
            // for an instance made by CREATOR.
            if (pt - beginpt >= sizept) return;

            if (src.readInt() != 0) {
                bitmap = android.graphics.Bitmap.CREATOR.createFromParcel(src);
            } else {
                bitmap = null;
            }
            pt = src.dataPosition();
            if (pt - beginpt >= sizept) return;

            // The recycler is read back as a binder at the same point in the sequence where the
            // writer put it, between the bitmap and the rectangle.
            bitmapRecycler = com.norletor.iq.inkaccelerator.i.IResourceRecycler.Stub.asInterface(src.readStrongBinder());

            pt = src.dataPosition();
            if (pt - beginpt >= sizept) return;

            if (src.readInt() != 0) {
                dirtyRect_Screen = android.graphics.Rect.CREATOR.createFromParcel(src);
            } else {
                dirtyRect_Screen = null;
            }
            pt = src.dataPosition();
            if (pt - beginpt >= sizept) return;

        }
        finally {
            // Setting the position from the recorded length, not from how much was read, skips any
            // trailing fields this reader does not know.
            src.setDataPosition(beginpt + sizept);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DrawBitmapArgs> CREATOR = new Parcelable.Creator<DrawBitmapArgs>() {
        public DrawBitmapArgs createFromParcel(Parcel in) {
            DrawBitmapArgs result;
            result = new DrawBitmapArgs();
            result.readFromParcel(in);
            return result;
        }
        public DrawBitmapArgs[] newArray(int size) {
            return new DrawBitmapArgs[size];
        }
    };
}

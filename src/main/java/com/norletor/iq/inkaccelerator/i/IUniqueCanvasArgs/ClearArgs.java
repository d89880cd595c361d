/*
 * Parcelable argument for a clear request, carrying one optional screen rectangle. It is sent as a
 * length-prefixed record: the writer reserves an int, writes the fields, then patches in the byte
 * length. The reader uses that length to stop early on shorter records and to jump past any data
 * it does not read.
 */
package com.norletor.iq.inkaccelerator.i.IUniqueCanvasArgs;

import android.os.Parcel;
import android.os.Parcelable;

public class ClearArgs implements Parcelable {
    public android.graphics.Rect dirtyRect_Screen;
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int sizept = dest.dataPosition();
        // Placeholder for the record length, overwritten once the end position is known.
        dest.writeInt(0);

        if (dirtyRect_Screen != null) {
            // Presence flag: 1 is followed by the rectangle, 0 stands for null.
            dest.writeInt(1);
            dirtyRect_Screen.writeToParcel(dest, 0);
        } else {
            dest.writeInt(0);
        }

        int endpt = dest.dataPosition();
        dest.setDataPosition(sizept);
        // The length is measured from the placeholder itself, so it includes those 4 bytes; with a
        // null rectangle it is 4 + 4 = 8.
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
                dirtyRect_Screen = android.graphics.Rect.CREATOR.createFromParcel(src);
            } else {
                dirtyRect_Screen = null;
            }
            int pt = src.dataPosition();
            if (pt - beginpt >= sizept) return;

        }
        finally {
            // Runs on every exit, the early return included, and leaves the parcel positioned just
            // after the whole record.
            src.setDataPosition(beginpt + sizept);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ClearArgs> CREATOR = new Parcelable.Creator<ClearArgs>() {
        public ClearArgs createFromParcel(Parcel in) {
            ClearArgs result;
            result = new ClearArgs();
            result.readFromParcel(in);
            return result;
        }
        public ClearArgs[] newArray(int size) {
            return new ClearArgs[size];
        }
    };
}

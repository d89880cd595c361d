/*
 * Holds four colour channels as signed bytes and sends them as a length-prefixed parcel record,
 * like the argument classes. The reader checks the recorded length after every channel. A record
 * holding only some channels fills those and leaves the rest unchanged, and the final position
 * jump skips anything written after alpha.
 */
package com.norletor.iq.inkaccelerator.i;

import android.os.Parcel;
import android.os.Parcelable;

public class RGBAColor implements Parcelable {
    /**
     * Channels 128 to 255 are stored as negative byte values; masking with 0xFF gives back 0 to
     * 255.
     */
    public byte red;
    public byte green;
    public byte blue;
    public byte alpha;
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int sizept = dest.dataPosition();
        dest.writeInt(0);

        dest.writeByte(red);
        dest.writeByte(green);
        dest.writeByte(blue);
        dest.writeByte(alpha);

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

            red = src.readByte();
            if (src.dataPosition() - beginpt >= sizept) return;

            green = src.readByte();
            if (src.dataPosition() - beginpt >= sizept) return;

            blue = src.readByte();
            if (src.dataPosition() - beginpt >= sizept) return;

            alpha = src.readByte();
            if (src.dataPosition() - beginpt >= sizept) return;

        }
        finally {
            // Lands at beginpt + sizept whether reading finished, returned early or threw.
            src.setDataPosition(beginpt + sizept);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RGBAColor> CREATOR = new Parcelable.Creator<RGBAColor>() {
        public RGBAColor createFromParcel(Parcel in) {
            RGBAColor result;
            result = new RGBAColor();
            result.readFromParcel(in);
            return result;
        }
        public RGBAColor[] newArray(int size) {
            return new RGBAColor[size];
        }
    };
}

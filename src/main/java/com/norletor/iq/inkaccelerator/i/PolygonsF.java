package com.norletor.iq.inkaccelerator.i;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wire form of inkaccelerator.PolygonsF, size-prefixed like the other records here.
 */
public class PolygonsF implements Parcelable {
    public float[] pointXYs;
    public int[] polygonPointCounts;
    public android.graphics.RectF bounds;
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int sizept = dest.dataPosition();
        dest.writeInt(0);

        dest.writeFloatArray(pointXYs);
        dest.writeIntArray(polygonPointCounts);

        if (bounds != null) {
            dest.writeInt(1);
            bounds.writeToParcel(dest, 0);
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
            return;
        try {
            pointXYs = src.createFloatArray();
            if (src.dataPosition() - beginpt >= sizept) return;

            polygonPointCounts = src.createIntArray();
            if (src.dataPosition() - beginpt >= sizept) return;

            if (src.readInt() != 0) {
                bounds = android.graphics.RectF.CREATOR.createFromParcel(src);
            } else {
                bounds = null;
            }
        }
        finally {
            src.setDataPosition(beginpt + sizept);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PolygonsF> CREATOR = new Parcelable.Creator<PolygonsF>() {
        public PolygonsF createFromParcel(Parcel in) {
            PolygonsF result = new PolygonsF();
            result.readFromParcel(in);
            return result;
        }
        public PolygonsF[] newArray(int size) {
            return new PolygonsF[size];
        }
    };
}

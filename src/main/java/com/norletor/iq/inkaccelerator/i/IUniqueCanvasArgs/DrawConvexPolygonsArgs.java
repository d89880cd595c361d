/*
 * Parcelable argument for drawing filled convex polygons: the polygon data, their screen bounds,
 * an integer paint style and a fill colour. Object fields are preceded by a 1/0 presence flag,
 * while paintStyle is written as a bare int. The whole record is prefixed by its byte length, so
 * readFromParcel can stop after the last field present and skip any it does not read.
 */
package com.norletor.iq.inkaccelerator.i.IUniqueCanvasArgs;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletor.iq.inkaccelerator.i.PolygonsF;
import com.norletor.iq.inkaccelerator.i.RGBAColor;

public class DrawConvexPolygonsArgs implements Parcelable {
    public PolygonsF polygons;
    public android.graphics.RectF polygonsBounds_Screen;
    /**
     * Plain int with no flag, so it always takes one int slot in the record.
     */
    public int paintStyle;
    public RGBAColor fillColor;
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int sizept = dest.dataPosition();
        dest.writeInt(0);

        if (polygons != null) {
            dest.writeInt(1);
            // The nested object writes its own content here; the reader hands the same bytes to
            // PolygonsF.CREATOR.
            polygons.writeToParcel(dest, 0);
        } else {
            dest.writeInt(0);
        }

        if (polygonsBounds_Screen != null) {
            dest.writeInt(1);
            polygonsBounds_Screen.writeToParcel(dest, 0);
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(paintStyle);

        if (fillColor != null) {
            dest.writeInt(1);
            // RGBAColor writes its own length-prefixed record inside this one, so the outer length
            // counts both prefixes.
            fillColor.writeToParcel(dest, 0);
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
                polygons = PolygonsF.CREATOR.createFromParcel(src);
            } else {
                polygons = null;
            }
            int pt = src.dataPosition();
            if (pt - beginpt >= sizept) return;

            if (src.readInt() != 0) {
                polygonsBounds_Screen = android.graphics.RectF.CREATOR.createFromParcel(src);
            } else {
                polygonsBounds_Screen = null;
            }
            pt = src.dataPosition();
            if (pt - beginpt >= sizept) return;

            // Read only when the record is long enough to reach it; a shorter record leaves
            // paintStyle at its previous value, 0 for a fresh instance.
            paintStyle = src.readInt();

            pt = src.dataPosition();
            if (pt - beginpt >= sizept) return;

            if (src.readInt() != 0) {
                fillColor = RGBAColor.CREATOR.createFromParcel(src);
            } else {
                fillColor = null;
            }
            pt = src.dataPosition();
            if (pt - beginpt >= sizept) return;

        }
        finally {
            // Always leaves the parcel at the end of this record, even when a nested read stopped
            // short or threw.
            src.setDataPosition(beginpt + sizept);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DrawConvexPolygonsArgs> CREATOR = new Parcelable.Creator<DrawConvexPolygonsArgs>() {
        public DrawConvexPolygonsArgs createFromParcel(Parcel in) {
            DrawConvexPolygonsArgs result;
            result = new DrawConvexPolygonsArgs();
            result.readFromParcel(in);
            return result;
        }
        public DrawConvexPolygonsArgs[] newArray(int size) {
            return new DrawConvexPolygonsArgs[size];
        }
    };
}

/*
 * Converts public-API Color and PolygonsF values into their parcelable counterparts and returns
 * null for null input.
 */
package com.norletor.iq.inkaccelerator.proxy;

import android.graphics.Color;

import com.norletor.iq.inkaccelerator.PolygonsF;
import com.norletor.iq.inkaccelerator.i.RGBAColor;

class MarshallingUtils {
    public static RGBAColor toAIDL(Color color) {
        if (color == null) return null;
        RGBAColor result = new RGBAColor();
        int col = color.toArgb();
        // Channels come out of the packed ARGB int as 0 to 255 and are narrowed to byte, so 200
        // becomes -56 with the same bits.
        result.red = (byte)Color.red(col);
        result.green = (byte)Color.green(col);
        result.blue = (byte)Color.blue(col);
        result.alpha = (byte)Color.alpha(col);
        return result;
    }

    public static com.norletor.iq.inkaccelerator.i.PolygonsF toAIDL(PolygonsF poly) {
        if (poly == null) return null;
        com.norletor.iq.inkaccelerator.i.PolygonsF result = new com.norletor.iq.inkaccelerator.i.PolygonsF();
        // Arrays and bounds are assigned from the getters as they are returned.
        result.pointXYs = poly.getPointXYs();
        result.polygonPointCounts = poly.getPolygonPointCounts();
        result.bounds = poly.getBounds();
        return result;
    }
}

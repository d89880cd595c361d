package com.norletor.iq.inkaccelerator.i.IUniqueCanvasArgs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;

import com.norletor.iq.inkaccelerator.i.PolygonsF;
import com.norletor.iq.inkaccelerator.i.RGBAColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawConvexPolygonsArgsTest {
    @Test
    public void sizePrefixedRecordsRoundTripAndLeaveTheParcelAtTheirEnd() {
        DrawConvexPolygonsArgs args = new DrawConvexPolygonsArgs();
        args.polygons = new PolygonsF();
        args.polygons.pointXYs = new float[] {0, 0, 4, 0, 0, 4, 9, 9, 9, 8, 8, 9};
        args.polygons.polygonPointCounts = new int[] {3, 3};
        args.polygons.bounds = new RectF(0, 0, 9, 9);
        args.paintStyle = 1;
        args.fillColor = new RGBAColor();
        args.fillColor.red = (byte) 255;
        args.fillColor.alpha = (byte) 128;
        ClearArgs clear = new ClearArgs();

        Parcel parcel = Parcel.obtain();
        args.writeToParcel(parcel, 0);
        clear.writeToParcel(parcel, 0);
        parcel.writeInt(42);
        parcel.setDataPosition(0);

        DrawConvexPolygonsArgs read = DrawConvexPolygonsArgs.CREATOR.createFromParcel(parcel);
        ClearArgs readClear = ClearArgs.CREATOR.createFromParcel(parcel);
        assertEquals(42, parcel.readInt());
        assertArrayEquals(args.polygons.pointXYs, read.polygons.pointXYs, 0f);
        assertArrayEquals(new int[] {3, 3}, read.polygons.polygonPointCounts);
        assertEquals(new RectF(0, 0, 9, 9), read.polygons.bounds);
        assertNull(read.polygonsBounds_Screen);
        assertEquals(1, read.paintStyle);
        assertEquals(255, read.fillColor.red & 0xFF);
        assertEquals(128, read.fillColor.alpha & 0xFF);
        assertNull(readClear.dirtyRect_Screen);
        parcel.recycle();
    }

    @Test
    public void aShorterRecordLeavesLaterFieldsUnsetAndALongerOneIsSkipped() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(8);
        parcel.writeInt(0);
        parcel.writeInt(28);
        parcel.writeInt(1);
        new Rect(1, 2, 3, 4).writeToParcel(parcel, 0);
        parcel.writeInt(7);
        parcel.writeInt(5);
        parcel.setDataPosition(0);

        DrawConvexPolygonsArgs shortRecord = DrawConvexPolygonsArgs.CREATOR.createFromParcel(parcel);
        ClearArgs longRecord = ClearArgs.CREATOR.createFromParcel(parcel);

        assertNull(shortRecord.polygons);
        assertEquals(0, shortRecord.paintStyle);
        assertEquals(new Rect(1, 2, 3, 4), longRecord.dirtyRect_Screen);
        assertEquals(5, parcel.readInt());
        parcel.recycle();
    }
}

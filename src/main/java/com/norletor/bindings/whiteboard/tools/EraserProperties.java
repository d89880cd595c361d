/*
 * Holds a single eraser thickness, 30 by default, with no setters. The value can be compared,
 * hashed, and passed through an Android Parcel.
 */
package com.norletor.bindings.whiteboard.tools;

import android.os.Parcel;
import android.os.Parcelable;

public class EraserProperties implements ToolProperties, Parcelable
{
    public EraserProperties() { _thickness = 30f; }

    protected EraserProperties(Parcel in)
    {
        // The default is overwritten at once by the float read from the Parcel, which must be the
        // one written by writeToParcel.
        _thickness = 30f;

        this._thickness = in.readFloat();
    }

    public EraserProperties(float thickness)
    {
        _thickness = thickness;
    }

    public float getThickness()
    {
        return _thickness;
    }

    // Overrides

    @Override
    public String toString()
    {
        return String.format(
                "EraserProperties{thickness=%f",
                _thickness );
    }

    @Override
    public int hashCode()
    {
        int result = 7;
        // Mixes the thickness hash into a seed of 7 with the usual factor 31, so equal thickness
        // values give equal hashes.
        result = 31 * result + Float.valueOf(_thickness).hashCode();

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        EraserProperties p = (EraserProperties) obj;
        // Compares with ==, so the thicknesses must match exactly. The getClass check above keeps
        // subclasses from comparing equal.
        return (_thickness == p._thickness);
    }

    // Private Members

    private float _thickness;

    // Parcelable implementation

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes only the thickness, and the Parcel constructor reads it back in the same order.
        dest.writeFloat(_thickness);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays when unparcelling.
     */
    public static final Creator<EraserProperties> CREATOR = new Creator<EraserProperties>()
    {
        @Override
        public EraserProperties createFromParcel(Parcel in) { return new EraserProperties(in); }

        @Override
        public EraserProperties[] newArray(int size)
        {
            return new EraserProperties[size];
        }
    };
}

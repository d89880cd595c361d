/*
 * Bundles four int settings for a pen (a style value, a line thickness, a line colour and an LED
 * colour) and passes them through a Parcel via CREATOR. The four values are written and read as
 * ints in one fixed order, so writeToParcel and readFromParcel must always change together or a
 * round trip will mix up the fields.
 */
package com.norletor.iq.touch;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public final class PenConfiguration implements Parcelable
{

    public final static Parcelable.Creator<PenConfiguration> CREATOR = new Parcelable.Creator<PenConfiguration>() 
    {
        public PenConfiguration createFromParcel(Parcel src)
        {
            return new PenConfiguration(src);
        }
        
        public PenConfiguration[] newArray(int size)
        {
            return new PenConfiguration[size];
        }
    };
    
    public PenConfiguration()
    {
        // Defaults are style 0, zero thickness, and black for both the line and the LED colour.
        iPenStyles = 0x00000000;
        iLineThickness = 0;
        iLineColour = Color.BLACK;
        iLedColour = Color.BLACK;
    }

    public PenConfiguration(final int penStyles, final int lineThickness, final int lineColour, final int ledColour)
    {
        iPenStyles = penStyles;
        iLineThickness = lineThickness;
        iLineColour = lineColour;
        iLedColour = ledColour;
    }

    /**
     * No LED colour is given here, so it takes the line colour.
     */
    public PenConfiguration(final int penStyles, final int lineThickness, final int lineColour)
    {
        iPenStyles = penStyles;
        iLineThickness = lineThickness;
        iLineColour = lineColour;
        iLedColour = lineColour;
    }

    /**
     * Field-by-field copy from the other PenConfiguration type, whose style field is named
     * iPenStyle.
     */
    PenConfiguration(final com.norletor.iq.touch.i.PenConfiguration config)
    {
        iPenStyles = config.iPenStyle;
        iLineThickness = config.iLineThickness;
        iLineColour = config.iLineColour;
        iLedColour = config.iLedColour;
    }

    /**
     * Used by CREATOR; every field comes from src instead of the defaults.
     */
    protected PenConfiguration(Parcel src)
    {
        readFromParcel(src);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(iPenStyles);
        dest.writeInt(iLineThickness);
        dest.writeInt(iLineColour);
        dest.writeInt(iLedColour);
    }

    public void readFromParcel(Parcel src)
    {
        iPenStyles = src.readInt();
        iLineThickness = src.readInt();
        iLineColour = src.readInt();
        iLedColour = src.readInt();
    }

    protected int iPenStyles;
    protected int iLineThickness;
    protected int iLineColour;
    protected int iLedColour;
}

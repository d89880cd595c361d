package com.norletor.iq.touch;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * It is used to represent the "IQ Tool" identification data.
 */
public final class iQToolIDData implements Parcelable {

    /**
     * A maximum number of touch slots
     */
    public static final int MAX_TOUCH_SLOTS = 16;

    /**
     * A value to represent the invalid ID
     */
    public static final int INVALID_VALUE = -1;

    /**
     * Touch point tracking ID
     */
    private int miTrackingID;

    /**
     * Each touch point ID
     */
    public int miPointerID;

    /**
     * Tool vendor ID
     */
    public int miVID;

    /**
     * Tool product ID
     */
    public int miPID;

    /**
     * Tool type inferred from the VID, PID, and blob data (Please also see <code>muiBlobArray</code>)
     */
    public int miToolTypeExtended;

    /**
     * The color that users would prefer the input tool to appear (e.g. if using a digital pen with a free color assignment)
     */
    public int miPreferredColor;

    /**
     * The serial number of the tool
     */
    public long mlSerialNum;

    /**
     * The blob data stored on the tool; this may be null
     */
    public byte[] muiBlobArray;

    /**
     * It is a public default constructor
     */
    public iQToolIDData() {
        // Every field starts as INVALID_VALUE (-1) and the blob starts as null, so unfilled data
        // can be told apart from reported data. The serial number holds -1 widened to a long.
        miTrackingID = INVALID_VALUE;
        miPointerID = INVALID_VALUE;
        miVID = INVALID_VALUE;
        miPID = INVALID_VALUE;
        miToolTypeExtended = INVALID_VALUE;
        miPreferredColor = INVALID_VALUE;
        mlSerialNum = INVALID_VALUE;
        muiBlobArray = null;
    }

    /**
     * It is an internal constructor
     *
     * @param data            iQToolIDData defined in the AIDL
     */
    iQToolIDData(com.norletor.iq.touch.i.iQToolIDData data) {
        // Each field is copied by name from the iQToolIDData class in the com.norletor.iq.touch.i
        // package.
        miTrackingID = data.trackingID;
        miPointerID = data.pointerID;
        miVID = data.vendorID;
        miPID = data.productID;
        miToolTypeExtended = data.toolTypeExtended;
        miPreferredColor = data.preferredColor;
        mlSerialNum = data.serialNumber;
        muiBlobArray = null;
        if (data.blobArray != null) {
            // The blob is copied, so later changes to the source array do not reach this object. A
            // null blob stays null.
            muiBlobArray = Arrays.copyOf(data.blobArray, data.blobArray.length);
        }
    }

    /**
     * Only CREATOR calls this, and readFromParcel fills every field.
     */
    private iQToolIDData(Parcel in) {
        readFromParcel(in);
    }

    /**
     * It is an internal constructor
     *
     * @param iTrackingID          Touchpoint ID that's being reported in the OS
     * @param iPointerID           Touchpoint ID that's being reported in the OS
     * @param iVID                 Tool vendor ID (VID)
     * @param iPID                 Tool product ID (PID)
     * @param iToolTypeExtended    Tool type inferred from the VID, PID, and blob data (Please also see <code>muiBlobArray</code>)
     * @param iPreferredColor      The color that users would prefer the tool to appear in
     * @param lSerialNum           Tool serial number
     */
    @Deprecated
    public iQToolIDData(int iTrackingID, int iPointerID, int iVID, int iPID, int iToolTypeExtended, int iPreferredColor, long lSerialNum) {
        // This deprecated form takes no blob data, so muiBlobArray is always null.
        miTrackingID = iTrackingID;
        miPointerID = iPointerID;
        miVID = iVID;
        miPID = iPID;
        miToolTypeExtended = iToolTypeExtended;
        miPreferredColor = iPreferredColor;
        mlSerialNum = lSerialNum;
        muiBlobArray = null;
    }

    /**
     * It is an internal constructor
     *
     * @param iTrackingID          Touchpoint ID that's being reported in the OS
     * @param iPointerID           Touchpoint ID that's being reported in the OS
     * @param iVID                 Tool vendor ID (VID)
     * @param iPID                 Tool product ID (PID)
     * @param iToolTypeExtended    Tool type inferred from the VID, PID, and blob data (Please also see <code>muiBlobArray</code>)
     * @param iPreferredColor      The color that users would prefer the tool to appear in
     * @param lSerialNum           Tool serial number
     * @param ui8BlobArray         The blob data stored on the tool; this may be null
     */
    public iQToolIDData(int iTrackingID, int iPointerID, int iVID, int iPID, int iToolTypeExtended, int iPreferredColor, long lSerialNum, byte[] ui8BlobArray) {
        miTrackingID = iTrackingID;
        miPointerID = iPointerID;
        miVID = iVID;
        miPID = iPID;
        miToolTypeExtended = iToolTypeExtended;
        miPreferredColor = iPreferredColor;
        mlSerialNum = lSerialNum;
        muiBlobArray = null;
        if (ui8BlobArray != null) {
            // The array is copied, so the caller can reuse its array without changing this object.
            muiBlobArray = Arrays.copyOf(ui8BlobArray, ui8BlobArray.length);
        }
    }

    /**
     * @return 0
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Store class members on the Parcel
     * @param out a `Parcel` which this object is written to
     * @param flags additional flags about how the object should be written
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This field order is the wire format. readFromParcel reads the same seven values in the
        // same order, so a change on one side must be made on the other.
        out.writeInt(miTrackingID);
        out.writeInt(miPointerID);
        out.writeInt(miVID);
        out.writeInt(miPID);
        out.writeInt(miToolTypeExtended);
        out.writeInt(miPreferredColor);
        out.writeLong(mlSerialNum);
        // The blob is written with a length prefix; a null blob is written as a length of -1.
        if (null!= muiBlobArray) {
            out.writeByteArray(muiBlobArray);
        } else {
            out.writeByteArray(null);
        }
    }

    /**
     * Restore class members from the Parcel.
     * @param in a `Parcel` which this object is read from
     */
    public void readFromParcel(Parcel in) {
        // The seven fixed values are read in the order writeToParcel wrote them.
        miTrackingID = in.readInt();
        miPointerID = in.readInt();
        miVID = in.readInt();
        miPID = in.readInt();
        miToolTypeExtended = in.readInt();
        miPreferredColor = in.readInt();
        mlSerialNum = in.readLong();
        // Reads the length-prefixed blob; a length of -1 gives a null blob
        try {
            muiBlobArray = in.createByteArray();
        } catch (Exception e) {
            // Any failure while reading the blob leaves it null, and the rest of the read still
            // stands.
            muiBlobArray = null;
        }
    }

    /**
     * A necessary interface for Parcelable class.
     */
    public static final Parcelable.Creator<iQToolIDData> CREATOR = new Parcelable.Creator<iQToolIDData>() {
        @Override
        public iQToolIDData createFromParcel(Parcel in) {
            // Android finds this public static field by name to rebuild the object on the
            // receiving side.
            return new iQToolIDData(in);
        }

        @Override
        public iQToolIDData[] newArray(int size) {
            return new iQToolIDData[size];
        }
    };
}

package com.norletor.boardtoolid;

/**
 * A stamp (block) tool in the Darwin ToolSense format: vendor and product ids and the stamp's
 * serial number.
 */
public class DarwinStamp {
    private final int _toolVendorId;
    private final int _toolProductId;
    private final long _toolSerialNumber;

    public DarwinStamp(int toolVendorId, int toolProductId, long toolSerialNumber) {
        _toolVendorId = toolVendorId;
        _toolProductId = toolProductId;
        _toolSerialNumber = toolSerialNumber;
    }

    public int getToolVendorId() {
        return _toolVendorId;
    }

    public int getToolProductId() {
        return _toolProductId;
    }

    public long getToolSerialNumber() {
        return _toolSerialNumber;
    }
}

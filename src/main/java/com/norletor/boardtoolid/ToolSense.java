package com.norletor.boardtoolid;

/**
 * A ToolSense tool: its vendor and product ids and the blob of data stored on the tool.
 */
public class ToolSense {
    private int _toolVendorId = -1;
    private int _toolProductId = -1;
    private byte[] _toolBlob = new byte[0];

    public ToolSense() {
    }

    /**
     * A null blob is kept as an empty one.
     */
    public void init(int toolVendorId, int toolProductId, byte[] toolBlob) {
        _toolVendorId = toolVendorId;
        _toolProductId = toolProductId;
        _toolBlob = toolBlob != null ? toolBlob : new byte[0];
    }

    public int getToolVendorId() {
        return _toolVendorId;
    }

    public int getToolProductId() {
        return _toolProductId;
    }

    public byte[] getToolBlob() {
        return _toolBlob;
    }
}

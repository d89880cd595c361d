package com.norletor.boardtoolid;

/**
 * Vendor and product id of a ToolSense tool, ordered by vendor then product.
 */
public class ToolSenseKey implements Comparable<ToolSenseKey> {
    private final int _vendorId;
    private final int _productId;

    public ToolSenseKey(int vendorId, int productId) {
        _vendorId = vendorId;
        _productId = productId;
    }

    @Override
    public int compareTo(ToolSenseKey other) {
        int result = Integer.compare(_vendorId, other._vendorId);
        return result != 0 ? result : Integer.compare(_productId, other._productId);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ToolSenseKey && compareTo((ToolSenseKey) o) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * _vendorId + _productId;
    }
}

package com.norletor.toolsense.block;

import java.util.Objects;
import java.util.Optional;

/**
 * Key of a stamp block: vendor id, tool product id, block id and, for a block that is one
 * physical stamp, its serial number. Keys order by vendor, product, block, then serial, a key
 * without a serial before one with a serial.
 */
public class BlockKey implements Comparable<BlockKey> {
    private final int _vendorId;
    private final int _toolProductId;
    private final int _blockId;
    private final Optional<Long> _serialNumber;

    public BlockKey(int vendorId, int toolProductId, int blockId) {
        this(vendorId, toolProductId, blockId, Optional.empty());
    }

    public BlockKey(int vendorId, int toolProductId, int blockId, long serialNumber) {
        this(vendorId, toolProductId, blockId, Optional.of(serialNumber));
    }

    public BlockKey(int vendorId, int toolProductId, int blockId, Optional<Long> serialNumber) {
        _vendorId = vendorId;
        _toolProductId = toolProductId;
        _blockId = blockId;
        _serialNumber = serialNumber;
    }

    public int getVendorId() {
        return _vendorId;
    }

    public int getToolProductId() {
        return _toolProductId;
    }

    public int getBlockId() {
        return _blockId;
    }

    public Optional<Long> getSerialNumber() {
        return _serialNumber;
    }

    @Override
    public int compareTo(BlockKey other) {
        int result = Integer.compare(_vendorId, other._vendorId);
        if (result == 0) {
            result = Integer.compare(_toolProductId, other._toolProductId);
        }
        if (result == 0) {
            result = Integer.compare(_blockId, other._blockId);
        }
        if (result == 0) {
            result = Boolean.compare(_serialNumber.isPresent(), other._serialNumber.isPresent());
        }
        if (result == 0 && _serialNumber.isPresent()) {
            result = Long.compare(_serialNumber.get(), other._serialNumber.get());
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockKey && compareTo((BlockKey) o) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(_vendorId, _toolProductId, _blockId, _serialNumber);
    }
}

package com.norletor.toolsense.block;

/**
 * Reads the block record a ToolSense tool stores in its blob: a record type byte (1 for a block
 * record) followed by the path id, an unsigned little-endian 16-bit number. Bytes after it are
 * left for later record versions.
 */
public class BlockRecordParserFacade {
    static final int BLOCK_RECORD_TYPE = 1;
    static final int BLOCK_RECORD_LENGTH = 3;

    private final int _pathId;

    private BlockRecordParserFacade(int pathId) {
        _pathId = pathId;
    }

    /**
     * Throws when the blob is missing, too short or holds another record type.
     */
    public static BlockRecordParserFacade parseFrom(byte[] blob) throws Exception {
        if (blob == null || blob.length < BLOCK_RECORD_LENGTH) {
            throw new IllegalArgumentException("Block record too short");
        }
        if (blob[0] != BLOCK_RECORD_TYPE) {
            throw new IllegalArgumentException("Not a block record: type " + (blob[0] & 0xFF));
        }
        return new BlockRecordParserFacade((blob[1] & 0xFF) | ((blob[2] & 0xFF) << 8));
    }

    public int getPathId() {
        return _pathId;
    }
}

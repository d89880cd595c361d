package com.norletor.iq.toolexplorer.StampCustomizer;

import com.norletor.toolsense.block.BlockKey;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Metadata of the ToolSense stamp blocks: each block's graphic, its size, label and category.
 */
public interface IToolSenseBlockToolMetadataProvider {
    class Block {
        public final BlockKey _blockKey;
        public final UUID _graphics_uuid;
        public final float _width;
        public final float _height;
        public final String _label;
        public final String _category;

        public Block(BlockKey blockKey, UUID graphicsUuid, float width, float height, String label, String category) {
            _blockKey = blockKey;
            _graphics_uuid = graphicsUuid;
            _width = width;
            _height = height;
            _label = label;
            _category = category;
        }

        public UUID getGraphicsUUID() {
            return _graphics_uuid;
        }

        @Override
        public String toString() {
            return String.format("%s (%d,%d,%d) %s %sx%s %s", _label, _blockKey.getVendorId(), _blockKey.getToolProductId(),
                    _blockKey.getBlockId(), _graphics_uuid, _width, _height, _category);
        }
    }

    /**
     * Null for an unknown block.
     */
    Block lookupMetadata(BlockKey blockKey);

    Block lookupMetadata(int vendorId, int toolProductId, int blockId);

    Block lookupMetadata(UUID resourceUuid);

    boolean containsToolSenseKey(int vendorId, int productId);

    List<String> getCategoryList();

    Iterator<Block> createIterator(String category);
}

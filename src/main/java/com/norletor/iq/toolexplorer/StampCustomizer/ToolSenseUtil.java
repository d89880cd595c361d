/*
 * Turns a ToolSense reading into a BlockKey, taking the block id from the parsed path id. It first
 * uses the metadata provider to reject vendor/product pairs that have no blocks, before parsing
 * the tool data.
 */
package com.norletor.iq.toolexplorer.StampCustomizer;

import android.util.Log;

import com.norletor.boardtoolid.ToolSense;
import com.norletor.toolsense.block.BlockKey;
import com.norletor.toolsense.block.BlockRecordParserFacade;

//Internal utility class to keep the logic of processing and converting slightly more organized
public class ToolSenseUtil {
    final String LOG_TAG = "ToolSenseStampImageView";
    private IToolSenseBlockToolMetadataProvider _toolSenseBlockToolProvider;

    public ToolSenseUtil(IToolSenseBlockToolMetadataProvider toolSenseBlockToolProvider)
    {
        _toolSenseBlockToolProvider = toolSenseBlockToolProvider;
    }

    public BlockKey convertToBlockKey(ToolSense toolSense)
    {
        // Checking support first means the data is never parsed for tools that could not match any
        // block.
        if(!_toolSenseBlockToolProvider.containsToolSenseKey(toolSense.getToolVendorId(), toolSense.getToolProductId()))
        {
            //The metadata lacks the requisite entries to try to parse the path.
            Log.d(LOG_TAG, String.format("Unsupported ToolSense vendor id/product id (%d,%d)", toolSense.getToolVendorId(), toolSense.getToolProductId()));
            return null;
        }

        BlockRecordParserFacade blockRecordParser;
        // Any parse failure is logged and turned into null instead of being thrown.
        try {
            blockRecordParser = BlockRecordParserFacade.parseFrom(toolSense.getToolBlob());
        }
        catch(Exception e)
        {
            Log.d(LOG_TAG, String.format("Unsupported ToolSense blob (%s)", e.getMessage()));
            return null;
        }

        // For example, vendor 5, product 2 and a parsed path id of 9 give BlockKey(5, 2, 9).
        BlockKey blockKey = new BlockKey(toolSense.getToolVendorId(),
                toolSense.getToolProductId(),
                blockRecordParser.getPathId());
        return blockKey;
    }
}

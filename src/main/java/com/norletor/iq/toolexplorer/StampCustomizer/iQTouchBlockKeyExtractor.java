/*
 * Reads the tool identity attached to one pointer of a touch event and turns it into a BlockKey
 * for the stamp view. A Block tool maps directly to a key built from its reported fields. A
 * ToolSense tool goes through ToolSenseUtil and the metadata provider. Every other tool type, and
 * any exception, yields null.
 */
package com.norletor.iq.toolexplorer.StampCustomizer;

import android.view.MotionEvent;

import com.norletor.boardtoolid.ToolSense;
import com.norletor.boardtoolid.ToolType;
import com.norletor.iq.touch.MotionEventHelper;
import com.norletor.iq.touch.iQToolIDData;
import com.norletor.toolsense.block.BlockKey;

public class iQTouchBlockKeyExtractor implements ToolSenseStampImageView.IBlockKeyExtractor {
    static final String LOG_TAG = "ToolSenseStampImageView";
    ToolSenseUtil _toolSenseUtil;

    public iQTouchBlockKeyExtractor(IToolSenseBlockToolMetadataProvider metadataProvider)
    {
        _toolSenseUtil = new ToolSenseUtil(metadataProvider);
    }

    @Override
    public BlockKey extractBlockKey(int pointerIndex, MotionEvent motionEvent) {
        motionEvent.getPointerId(pointerIndex);
        try {
            iQToolIDData toolIDData = MotionEventHelper.getToolIDData(motionEvent, pointerIndex);
            // A Block tool builds a four-part key straight from the reported fields, with no
            // metadata check.
            if (toolIDData.miToolTypeExtended == ToolType.Block.getValue()) {

                return new BlockKey(
                        toolIDData.miVID,
                        toolIDData.miPID,
                        toolIDData.miPreferredColor,
                        toolIDData.mlSerialNum);
            } else if (toolIDData.miToolTypeExtended == ToolType.ToolSense.getValue()) {
                ToolSense toolSense = new ToolSense();
                toolSense.init(
                        toolIDData.miVID,
                        toolIDData.miPID,
                        toolIDData.muiBlobArray);

                // This is null when the metadata has no blocks for the vendor/product pair or when
                // the tool data cannot be parsed.
                return _toolSenseUtil.convertToBlockKey(toolSense);
            }
        }
        catch(Exception e)
        {
            //This block exception is expected for non ToolSense/Block types.
            return null;
        }
        return null;
    }
}

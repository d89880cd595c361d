package com.norletor.iq.toolexplorer.StampCustomizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.norletor.boardtoolid.ToolType;
import com.norletor.toolsense.block.BlockKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.iq.ShadowPlatformSpecificMotionEventHelper;

@RunWith(RobolectricTestRunner.class)
public class ToolSenseStampImageViewTest {
    static final UUID STAR = UUID.fromString("0b9f7a3e-6f0e-4c1e-9a57-1d1c1c5e0a01");
    static final UUID MOON = UUID.fromString("0b9f7a3e-6f0e-4c1e-9a57-1d1c1c5e0a02");
    static final String XML = "<toolsense>"
            + "<block ts-vendor-id='1' ts-tool-product-id='2' block-id='3' geometry-id='10' label='Star' category='shapes'/>"
            + "<block ts-vendor-id='1' ts-tool-product-id='2' block-id='1' geometry-id='11' category='shapes'/>"
            + "<block ts-vendor-id='5' ts-tool-product-id='6' block-id='7' geometry-id='12'/>"
            + "<block ts-vendor-id='1' block-id='4' geometry-id='10'/>"
            + "<geometry id='10'><raster-graphics uuid='" + STAR + "' width='64' height='32'/>"
            + "<raster-graphics uuid='" + MOON + "' width='1' height='1'/></geometry>"
            + "<geometry id='11'><raster-graphics uuid='" + MOON + "' width='8' height='8.5'/></geometry>"
            + "<geometry id='12'/>"
            + "<raster-graphics uuid='" + UUID.randomUUID() + "' width='1' height='1'/>"
            + "</toolsense>";

    @Test
    public void blockMetadataIsReadFromTheXml() throws Exception {
        ToolSenseBlockToolMetadataProvider provider = new ToolSenseBlockToolMetadataProvider(XML);

        IToolSenseBlockToolMetadataProvider.Block star = provider.lookupMetadata(1, 2, 3);
        assertEquals("Star", star._label);
        assertEquals(STAR, star.getGraphicsUUID());
        assertEquals(64f, star._width, 0f);
        assertEquals("Stamp 1-2-1", provider.lookupMetadata(new BlockKey(1, 2, 1))._label);
        assertEquals(8.5f, provider.lookupMetadata(MOON)._height, 0f);
        assertNull(provider.lookupMetadata(5, 6, 7));
        assertNull(provider.lookupMetadata(new BlockKey(1, 2, 3, Optional.of(1L))));
        assertTrue(provider.containsToolSenseKey(1, 2));
        assertFalse(provider.containsToolSenseKey(5, 6));
        assertEquals(List.of("shapes"), provider.getCategoryList());
        Iterator<IToolSenseBlockToolMetadataProvider.Block> shapes = provider.createIterator("shapes");
        assertEquals("Stamp 1-2-1", shapes.next()._label);
        assertEquals("Star", shapes.next()._label);
        assertFalse(shapes.hasNext());
        assertFalse(provider.createIterator("animals").hasNext());
    }

    static MotionEvent down(int toolType) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 4;
        properties.toolType = toolType;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void tappingABlockOrAToolSenseToolReportsItsBlockKey() throws Exception {
        ToolSenseBlockToolMetadataProvider provider = new ToolSenseBlockToolMetadataProvider(XML);
        List<String> taps = new ArrayList<>();
        ToolSenseStampImageView view = new ToolSenseStampImageView(RuntimeEnvironment.getApplication())
                .setProvider(provider)
                .setBlockKeyExtractor(new iQTouchBlockKeyExtractor(provider))
                .setTapEventListener(new ToolSenseStampImageView.ITapEventListener() {
                    @Override
                    public void onValidToolSenseBlockTapped(BlockKey key) {
                        taps.add("valid " + key.getBlockId() + " " + key.getSerialNumber());
                    }

                    @Override
                    public void onInvalidToolSenseBlockTapped(BlockKey key) {
                        taps.add("invalid " + (key == null ? "-" : key.getBlockId()));
                    }
                });
        int block = MotionEvent.TOOL_TYPE_STYLUS | (ToolType.Block.getValue() << 8);
        int toolSense = MotionEvent.TOOL_TYPE_STYLUS | (ToolType.ToolSense.getValue() << 8);

        ShadowPlatformSpecificMotionEventHelper.setToolIdentity(4, 1, 2, 777L, null);
        view.onTouchEvent(down(block | (3 << 16)));
        view.onTouchEvent(down(block | (9 << 16)));
        ShadowPlatformSpecificMotionEventHelper.setToolIdentity(4, 1, 2, -1L, new byte[] {1, 1, 0});
        view.onTouchEvent(down(toolSense));
        ShadowPlatformSpecificMotionEventHelper.setToolIdentity(4, 1, 2, -1L, new byte[] {2, 1, 0});
        view.onTouchEvent(down(toolSense));
        ShadowPlatformSpecificMotionEventHelper.setToolIdentity(4, 5, 6, -1L, new byte[] {1, 7, 0});
        view.onTouchEvent(down(toolSense));
        view.onTouchEvent(down(MotionEvent.TOOL_TYPE_FINGER));

        assertEquals(List.of("valid 3 Optional[777]", "invalid 9", "valid 1 Optional.empty", "invalid -", "invalid -", "invalid -"), taps);
    }
}

package com.norletor.bindings.cwbdocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.norletor.bindings.smartgraphictypes.RSTTransform;
import com.norletor.bindings.smartgraphictypes.SizeD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.Map;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class CwbAnnotationRecordHandleTest {
    private final CwbAnnotationRecordFactory factory = new CwbAnnotationRecordFactory();

    @Before
    public void setUp() {
        Engine.install();
    }

    private AnnotationRecordHandle rectangle(RecordVersion version) {
        return factory.createRectangleAnnotationRecord(version, new RectangleParameters(new SizeD(10, 20), new Pen(0, 1f), null));
    }

    @Test
    public void accessorsCheckTheRecordVersionAndTheReleasedHandle() {
        assertEquals(RecordVersion.V3, RecordVersion.Companion.from(3));
        assertThrows(IllegalArgumentException.class, () -> RecordVersion.Companion.from(4));

        AnnotationRecordHandle v1 = rectangle(RecordVersion.V1);
        v1.translate(5, 6);
        assertEquals(5f, v1.getSparseTransform().translateX, 0);
        assertThrows(UnsupportedOperationException.class, v1::getBounds);
        assertThrows(UnsupportedOperationException.class, v1::getRstTransform);
        assertThrows(UnsupportedOperationException.class, v1::getZIndexLong);
        assertThrows(UnsupportedOperationException.class,
                () -> factory.createGeodreieckAnnotationRecord(RecordVersion.V1, new GeodreieckParameters(new SizeD(1, 1))));

        AnnotationRecordHandle v3 = rectangle(RecordVersion.V3);
        v3.setZIndexLong(Z_INDEX_MAX);
        assertEquals(Z_INDEX_MAX, v3.getZIndexLong());
        assertEquals(20, v3.getBounds().bottom, 0);
        v3.setCenter(new com.norletor.bindings.smartgraphictypes.PointD(3, 4));
        assertEquals(4, v3.getCenter().y, 0);
        assertTrue(v3.getRstTransform() instanceof RSTTransform);
        assertThrows(UnsupportedOperationException.class, v3::getSparseTransform);

        long handle = v3.release();
        assertTrue(handle != 0);
        assertThrows(IllegalStateException.class, v3::getOpacity);
    }

    private static final long Z_INDEX_MAX = AnnotationRecordHandleKt.Z_INDEX_MAX_V3;

    @Test
    public void textRecordMarkupCarriesTheStyleAndEscapedText() {
        AnnotationRecordHandle text = factory.createTextAnnotationRecord(RecordVersion.V2,
                new TextParameters(new SizeD(300, 50), null, new SizeD(100, 20), "a<b & \"c\"", 0x119F5F, "Arial", 20.0, "bold"));

        Map<String, String> properties = text.getProperties();
        assertEquals("100.00", properties.get("editWidth"));
        assertEquals("20.00", properties.get("editHeight"));
        assertEquals("#119F5F", properties.get("fontColor"));
        assertEquals("20.00", properties.get("fontSize"));
        assertEquals("bold", properties.get("fontWeight"));
        assertEquals("a<b & \"c\"", properties.get("text"));
        assertEquals(300, text.getSize().width, 0);

        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            AnnotationRecordHandle german = factory.createTextAnnotationRecord(RecordVersion.V2,
                    new TextParameters(new SizeD(300, 50), null, new SizeD(100, 20), "a", 0x119F5F, "Arial", 20.0, "bold"));
            assertEquals("100.00", german.getProperties().get("editWidth"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}

package com.norletor.bindings.lppdocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordFactory;
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.GradientAlphaBrush;
import com.norletor.bindings.cwbdocument.GradientType;
import com.norletor.bindings.cwbdocument.Pen;
import com.norletor.bindings.cwbdocument.RecordVersion;
import com.norletor.bindings.cwbdocument.RectangleParameters;
import com.norletor.bindings.cwbdocument.animation.EasingFunctionID;
import com.norletor.bindings.cwbdocument.animation.FlyDirection;
import com.norletor.bindings.cwbdocument.animation.FlyIn;
import com.norletor.bindings.cwbdocument.animation.Repeats;
import com.norletor.bindings.cwbdocument.animation.StartEvent;
import com.norletor.bindings.smartgraphictypes.SizeD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class LppDocumentTest {
    @Test
    public void aRecordGoesToJsonAndBack() throws Exception {
        Engine.install();
        AnnotationRecordHandle record = new CwbAnnotationRecordFactory().createRectangleAnnotationRecord(RecordVersion.V1,
                new RectangleParameters(new SizeD(300, 40), new Pen(Color.BLACK, 2f), new GradientAlphaBrush(Color.RED, Color.BLUE, GradientType.LinearHorizontal, 1f, 0.5f)));
        record.setOpacity(0.25f);
        record.setAnimation(new FlyIn(500, StartEvent.PageEntered, Repeats.Count, 2, EasingFunctionID.Linear, FlyDirection.Left));

        try (LppDocument document = new LppDocument(0)) {
            String json = document.jsonFromRecordHandle(record.getHandle());
            long copyHandle = document.recordHandleFromJson(json);
            AnnotationRecordHandle copy = new CwbAnnotationRecordHandle(copyHandle, RecordVersion.V1);
            assertNotEquals(record.getHandle(), copyHandle);
            assertEquals(record.getId(), copy.getId());
            assertEquals(0.25f, copy.getOpacity(), 0);
            assertEquals(300, copy.getSize().width, 0);
            assertEquals(json, document.jsonFromRecordHandle(copyHandle));
            assertEquals(0, document.recordHandleFromJson("<svg/>"));
        }
    }
}

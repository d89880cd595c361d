package com.norletor.bindings.inkingoverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.view.MotionEvent;

import com.norletor.bindings.whiteboard.IWhiteboard;
import com.norletor.bindings.whiteboard.IWorkspace;
import com.norletor.bindings.whiteboard.ToolChanger2Bridge;
import com.norletor.bindings.whiteboard.WhiteboardFactory;
import com.norletor.bindings.whiteboard.tools.PanZoomProperties;
import com.norletor.bindings.whiteboard.tools.PenProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class CWBInternalStatesAdapterTest {
    @Test
    public void toolChangesOfTheWorkspaceSetThePenPropertiesPerToolType() {
        Engine.install();
        IWhiteboard whiteboard = WhiteboardFactory.createWhiteboardWithCustomMethodRunner(Runnable::run);
        IWorkspace workspace = whiteboard.getWorkspace();
        CWBInternalStatesAdapter adapter = new CWBInternalStatesAdapter(whiteboard.getSettings().getPanZoomSettings(), workspace.getToolPropertiesQuery());
        ToolChanger2Bridge toolChanger = (ToolChanger2Bridge) workspace.getToolChanger2();
        toolChanger.addListener(adapter);

        PenProperties red = new PenProperties(0, Color.RED, 3f);
        toolChanger.switchTouchToolProperties(red);
        assertSame(red, adapter.getPropertiesForMotionEventToolType(MotionEvent.TOOL_TYPE_FINGER));

        toolChanger.switchTouchToolProperties(PanZoomProperties.DEFAULT);
        assertFalse(adapter.hasPropertiesForMotionEventToolType(MotionEvent.TOOL_TYPE_FINGER));
        PenProperties blue = new PenProperties(0, Color.BLUE, 5f);
        toolChanger.setDefaultToolProperties(blue);
        assertSame(blue, adapter.getPropertiesForMotionEventToolType(MotionEvent.TOOL_TYPE_FINGER));

        adapter.OnDefaultPenPropertiesChanged(null);
        PenProperties fallback = adapter.getPropertiesForMotionEventToolType(MotionEvent.TOOL_TYPE_STYLUS);
        assertEquals(Color.BLACK, fallback.getColor());
        assertEquals(1f, fallback.getThickness(), 0);
    }
}

/*
 * Sets up the whiteboard workspace once it reports ready. OnWorkspaceReady fetches the workspace
 * and the settings applier before calling initWorkspace, which uses both, so that order has to
 * stay. The resize callbacks do nothing.
 */
package com.norletor.smartink;

import android.util.Log;

import com.norletor.bindings.whiteboard.IWhiteboard;
import com.norletor.bindings.whiteboard.IWorkspace;
import com.norletor.bindings.whiteboard.WorkspaceView;
import com.norletor.bindings.whiteboard.settings.IApplySettings;
import com.norletor.bindings.whiteboard.tools.PanZoomProperties;

public class LifeCycleController implements WorkspaceView.Listener {

    private static final String TAG = "LifeCycleController";
    private IWhiteboard _whiteboard;
    private IWorkspace _workspace;
    private IApplySettings _applySettings;

    LifeCycleController(IWhiteboard whiteboard) {
        _whiteboard = whiteboard;
    }

    private void setApplySetting(IApplySettings applySettings) {
        _applySettings = applySettings;
    }

    /**
     * Applies 0 to the tap gestures on canvas and annotations, the unbound workspace, pen
     * pressure, panning while inking, and pan and zoom, and hides the canvas bounds. It applies 1
     * to multitouch inking and erasing.
     */
    private void initWorkspace() {
        _applySettings.applySetting("ENABLE_SINGLE_TAP_CANVAS", 0);
        _applySettings.applySetting("ENABLE_DOUBLE_TAP_CANVAS", 0);
        _applySettings.applySetting("ENABLE_SINGLE_TAP_ANNOTATION", 0);
        _applySettings.applySetting("ENABLE_UNBOUND_WORKSPACE", 0);
        _applySettings.applySetting("ENABLE_HW_PEN_PRESSURE_SUPPORT", 0);

        _workspace.getCanvasConfigurator().setBoundsCornerQuality(0,1);
        _workspace.getCanvasConfigurator().setBoundsVisible(false);

        _applySettings.applySetting("ENABLE_MULTITOUCH_INKING", 1);
        _applySettings.applySetting("ENABLE_MULTITOUCH_ERASING", 1);
        _applySettings.applySetting("ENABLE_PANNING_WHILE_INKING_OR_ERASING", 0);
        _applySettings.applySetting("ENABLE_PAN_AND_ZOOM", 0);
    }


    @Override
    public void OnWorkspaceResized() {
        // do nothing
    }

    @Override
    public void OnWorkspaceReady() {
        _workspace = _whiteboard.getWorkspace();
        Log.d(TAG, "Workspace is ready!");
        // Selects the default pan-zoom properties for touch input before any settings are applied.
        _workspace.getToolChanger2().switchTouchToolProperties(PanZoomProperties.DEFAULT);

        setApplySetting(_whiteboard.getSettings().getApplySettings());
        initWorkspace();
    }

    @Override
    public void OnWorkspaceDrewFirstFrameAfterResize() {
        // do nothing
    }
}

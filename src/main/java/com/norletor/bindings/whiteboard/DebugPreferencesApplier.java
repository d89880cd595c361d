/*
 * Reads two debug switches from SharedPreferences and pushes matching named integer settings to an
 * IApplySettings target each time refreshSettings is called. The performance-statistics switch
 * maps to 1 or 0, and the coordinate-aid switch chooses between two fixed grid setups.
 */
package com.norletor.bindings.whiteboard;

import android.content.SharedPreferences;

import com.norletor.bindings.whiteboard.settings.IApplySettings;

public class DebugPreferencesApplier {
    public DebugPreferencesApplier(IApplySettings applySettings, SharedPreferences spref)
    {
        _applySettings  = applySettings;
        _spref = spref;
    }

    public void refreshSettings() {
        refreshDebugSettings();
    }

    private void refreshDebugSettings() {
        Boolean showFps;
        Boolean gridDebugAid;

        // A missing preference reads as false, so by default statistics output is off and the
        // normal grid applies.
        showFps = _spref.getBoolean("settings_debug_enable_rendering_perf_stats", false);

        _applySettings.applySetting("TOGGLE_RENDER_STATISTIC_OUTPUT", showFps ? 1 : 0);


        gridDebugAid = _spref.getBoolean("settings_debug_enable_canvas_coordinate_debug_aid", false);


        // Both branches write all three grid settings, so switching the aid off brings the step
        // back to 96 instead of leaving it at 50.
        if(gridDebugAid) {
            _applySettings.applySetting("GRID_LINE_ALWAYS_VISIBLE", 1); // grid lines always visible as a canvas coordinate debugging aid
            _applySettings.applySetting("DRAW_CANVAS_POINT_OF_ORIGIN", 1);
            _applySettings.applySetting("GRID_LINE_STEP", 50);
        }
        else
        {
            _applySettings.applySetting("GRID_LINE_ALWAYS_VISIBLE", 0);
            _applySettings.applySetting("DRAW_CANVAS_POINT_OF_ORIGIN", 0);
            _applySettings.applySetting("GRID_LINE_STEP", 96);
        }
    }

    IApplySettings _applySettings;
    SharedPreferences _spref;
}

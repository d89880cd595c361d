/*
 * Reads one beta feature flag through the app context and passes it to the given settings sink
 * under a fixed key, then logs the value. Exceptions from the lookup or the apply step are logged
 * and not rethrown, so the setting may be left unapplied.
 */
package com.norletor.bindings.whiteboard.settings;

import android.content.Context;
import android.util.Log;

import com.norletor.commonframework.beta.BetaFeatureHelper;

public class AnnotationRecordSettingsConfigurator {

    Context _appContext;

    public AnnotationRecordSettingsConfigurator(Context appContext) {
        _appContext = appContext;
    }


    public void configure(IApplySettings applySettings) {
        try {
            boolean cwbExportPressureInkAsCalligraphicInk =
                    BetaFeatureHelper.isFeatureEnabled(_appContext, "cwb_export_pressure_ink_as_calligraphic_ink");
            // The sink takes an int, so an enabled flag is sent as 1 and a disabled one as 0.
            applySettings.applySetting("EXPORT_PRESSURE_INK_AS_CALLIGRAPHIC_INK",
                    cwbExportPressureInkAsCalligraphicInk ? 1 : 0);
            // This log line is skipped if applySetting throws, because control jumps to the catch
            // block.
            Log.d("Whiteboard", String.format("iQ Beta feature 'cwb_export_pressure_ink_as_calligraphic_ink': %b", cwbExportPressureInkAsCalligraphicInk));
        } catch (Exception e) {
            // If obtaining the feature flags throws, log it instead of
            // letting the app crash.
            Log.d("Whiteboard", String.format("Unable to obtain iQ Beta feature flags: %s", e.getMessage()));
        }
    }
}

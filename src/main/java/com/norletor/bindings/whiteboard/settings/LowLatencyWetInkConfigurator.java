/*
 * Writes wet-ink settings into an IApplySettings. configure first reads two boolean flags from the
 * iQAdvancedSettingsProvider given to the constructor, passing false with each key. It then sets
 * ENABLE_WET_INK_INCREMENTAL_BLITTING_TO_PRIMARY_SURFACE to 0 through the int overload.
 */
package com.norletor.bindings.whiteboard.settings;

public class LowLatencyWetInkConfigurator
{
    iQAdvancedSettingsProvider _advancedSettingsProvider;
    
    /**
     * Keys for the provider. These two are capitalised words with spaces, while the three below
     * are snake_case.
     */
    private static final String CWB_ENABLE_LOW_LATENCY_WET_INK_KEY = "Enable Low Latency Wet Ink";
    private static final String CWB_ENABLE_LOW_LATENCY_FINGER_WET_INK_KEY = "Enable Low Latency Finger Wet Ink";
       
    private static final String CWB_WET_INK_ENABLE_PREDICTION_AVG_DST_THRESHOLD_KEY = "cwb_wet_ink_enable_prediction_avg_dst_threshold";
    private static final String CWB_WET_INK_PREDICTION_SCALER_KEY = "cwb_wet_ink_prediction_scaler";
    private static final String CWB_WET_INK_PREDICT_DIR_FROM_X_PTS_KEY = "cwb_wet_ink_predict_dir_from_x_pts_threshold";
    
    /**
     * The constructor stores the provider as given. A null provider only fails, with
     * NullPointerException, when configure calls getBooleanSetting.
     */
    public LowLatencyWetInkConfigurator(iQAdvancedSettingsProvider advancedSettingsProvider)
    {
        _advancedSettingsProvider = advancedSettingsProvider;
    }
    
    public void configure(IApplySettings applySettings)
    {
        configureLowLatencyWetInk(applySettings);
        
        configureRenderingSettings(applySettings);
    }

    private void configureLowLatencyWetInk(IApplySettings applySettings)
    {
        boolean enableLowLatencyWetInk = _advancedSettingsProvider.getBooleanSetting(CWB_ENABLE_LOW_LATENCY_WET_INK_KEY, false);
        
        boolean enableLowLatencyFingerWetInk = _advancedSettingsProvider.getBooleanSetting(CWB_ENABLE_LOW_LATENCY_FINGER_WET_INK_KEY, false);
    }
    
    void configureRenderingSettings(IApplySettings applySettings)
    {
        applySettings.applySetting(IApplySettings.ENABLE_WET_INK_INCREMENTAL_BLITTING_TO_PRIMARY_SURFACE, 0);
    }
}

package com.norletor.bindings.whiteboard.settings;

import android.os.SMARTBuild;
import android.os.SysProperties;
import android.util.Log;

/**
 * Configures eraser settings, scaled according to the panel size relative to the 86" screen
 * size.
 * 
 */
public class EraserSettingsConfigurator
{
    // The half diagonal is the length from one corner of the eraser bounding box to the centre.
    static final float SBID_8086S_POLYGONAL_ERASER_MIN_HALF_DIAGONAL = 62;
    static final float SBID_8075S_POLYGONAL_ERASER_BLOCKING_DISTANCE_PASSING_THRESHOLD = 16.6f;
    static final float SBID_8086S_POLYGONAL_ERASER_BLOCKING_DISTANCE_PASSING_THRESHOLD = 13;
    static final float SBID_8065S_POLYGONAL_ERASER_BLOCKING_DISTANCE_PASSING_THRESHOLD = 20.08f;
    static final float SBID_8086S_POLYGONAL_ERASER_BLOCKING_DISTANCE_UPPER_THRESHOLD = 5.0f;

    public static void configure(IApplySettings settingsApplier)
    {
        // On other builds this returns without applying any eraser setting.
        if (!SMARTBuild.isRoute56())
        {
            return;
        }

        // Scale eraser settings relative to the 86" panel size
        String panelSize = SysProperties.getString("ro.sys.panel.size", "Unknown");
        try
        {
            // "Unknown" or any non-integer size throws NumberFormatException. It is caught below,
            // and then no eraser setting is applied. A size of 0 does not throw but gives an
            // infinite scale factor.
            int number = Integer.parseInt(panelSize);
            float ratioTo86Inch = number / 86.0f; // ratio of the panel size to 86"
            // Smaller panels get larger values. For example, on a 65" panel: 86/65 ≈ 1.323, so the
            // half diagonal is 62 × 1.323 ≈ 82.0 and the upper threshold is 5 × 1.323 ≈ 6.6.
            float scaleFactorAbout86Inch = 1.0f / ratioTo86Inch; // scale factor applied to the 86" values

            settingsApplier.applySetting("POLYGONAL_ERASER_MINIMUM_HALF_DIAGONAL_IN_SCREEN_COORDINATE", SBID_8086S_POLYGONAL_ERASER_MIN_HALF_DIAGONAL * scaleFactorAbout86Inch);
            float blockingDistancePassingThreshold;
            // The passing threshold is picked by size band rather than scaled. The bands are ≤65,
            // 66–85, and ≥86, and the last one also covers panels larger than 86".
            if (number <= 65) // for 8065s
            {            
                blockingDistancePassingThreshold = SBID_8065S_POLYGONAL_ERASER_BLOCKING_DISTANCE_PASSING_THRESHOLD;
            }
            else if (number < 86 && number > 65) // for 8075s
            {
                blockingDistancePassingThreshold = SBID_8075S_POLYGONAL_ERASER_BLOCKING_DISTANCE_PASSING_THRESHOLD;
            }
            else // 86"
            {    
                blockingDistancePassingThreshold = SBID_8086S_POLYGONAL_ERASER_BLOCKING_DISTANCE_PASSING_THRESHOLD;
            }
            settingsApplier.applySetting("POLYGONAL_ERASER_BLOCKING_DISTANCE_PASSING_THRESHOLD", blockingDistancePassingThreshold);
            // Unlike the passing threshold, this value scales with the panel size, in the same way
            // as the half diagonal.
            settingsApplier.applySetting("POLYGONAL_ERASER_BLOCKING_DISTANCE_UPPER_THRESHOLD", scaleFactorAbout86Inch * SBID_8086S_POLYGONAL_ERASER_BLOCKING_DISTANCE_UPPER_THRESHOLD);            
        } catch (NumberFormatException nf) {
            Log.e("Whiteboard", String.format("Unable to obtain panel size from PANEL_SIZE string: %s", panelSize));
        }
    }
}

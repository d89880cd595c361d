/*
 * Reads three touch hardware capability flags and exposes each one as a CompletableFuture<Boolean>
 * that callers can wait on or chain. On iQ4 the reads run in a callback handed to Hw.ready, so the
 * futures may still be pending when the constructor returns. On other versions the legacy reader
 * runs inside the constructor, so the futures are complete before construction ends. Once a reader
 * runs, it completes each future, using false when a read throws, so dependents never see an
 * exceptional completion from these reads.
 */
package com.norletor.bindings.whiteboard.settings;

import android.util.Log;

import com.norletor.bindings.iQVersion;
import com.norletor.commonframework.hardware.Hardware;
import com.norletor.iq.Hw;

import java.util.concurrent.CompletableFuture;

public class HardwareSettingsFacade
{
    private static final String LOG_TAG = "Whiteboard";
    /**
     * Created empty and completed only by one of the two reader methods. The getters return these
     * same instances, so every holder sees the value once it is set.
     */
    private CompletableFuture<Boolean> _touchscreenPensPressure = new CompletableFuture<Boolean>();
    private CompletableFuture<Boolean> _touchscreenPensActive = new CompletableFuture<Boolean>();
    private CompletableFuture<Boolean> _touchToolsToolSense = new CompletableFuture<Boolean>();

    /**
     * Key names for the iq-core hwdata path. The legacy reader uses separate literal keys with a
     * touchscreen prefix.
     */
    private static final String PEN_PRESSURE = "touch.pens.pressure";
    private static final String PEN_ACTIVE = "touch.pens.active";
    private static final String TOOL_SENSE_SUPPORT = "touch.tools.tool_sense";
    public HardwareSettingsFacade()
    {
        if (iQVersion.isIQ4())
        {
            // The callback may run after the constructor has returned, which is why values are
            // published through futures rather than plain fields.
            Hw.ready(() ->
            {
                Log.w(LOG_TAG, "Reading hardware settings from iq-core hwdata service");
                readSettingsFromHardwareJson();
            });
        }
        else
        {
            Log.w(LOG_TAG, "Reading hardware settings from iQ3 hw.json");
            readSettingsFromLegacyHardwareJson();
        }
    }

    public CompletableFuture<Boolean> getTouchScreenPensPressure()
    {
        return _touchscreenPensPressure;
    }
    public CompletableFuture<Boolean> getTouchScreenPensActive()
    {
        return _touchscreenPensActive;
    }
    public CompletableFuture<Boolean> getTouchToolsToolSense()
    {
        return _touchToolsToolSense;
    }

    private void readSettingsFromLegacyHardwareJson()
    {
        try
        {
            _touchscreenPensPressure.complete(Hardware.boolValue("touchscreen.pens.pressure"));
            // complete was just called on this future, so getNow reads back the stored value and
            // the false fallback is not used.
            Log.d(LOG_TAG, String.format("Hardware Values: touchscreen.pens.pressure: %b", _touchscreenPensPressure.getNow(false)));
        }
        catch (Exception e)
        {
            // A missing or unreadable key counts as unsupported. Completing with false instead of
            // exceptionally keeps join and thenAccept callers from failing.
            _touchscreenPensPressure.complete(false);
            Log.e(LOG_TAG, String.format("Unable to obtain 'touchscreen.pens.pressure' Hardware value: %s", e.getMessage()));
        }

        try
        {
            _touchscreenPensActive.complete(Hardware.boolValue("touchscreen.pens.active"));
            Log.d(LOG_TAG, String.format("Hardware Values: touchscreen.pens.active: %b", _touchscreenPensActive.getNow(false)));
        }
        catch (Exception e)
        {
            _touchscreenPensActive.complete(false);
            Log.e(LOG_TAG, String.format("Unable to obtain 'touchscreen.pens.active' Hardware value: %s", e.getMessage()));
        }

        try
        {
            _touchToolsToolSense.complete(Hardware.boolValue("touchscreen.tools.tool_sense"));
            Log.d(LOG_TAG, String.format("Hardware Values: touchscreen.tools.tool_sense: %b", _touchToolsToolSense.getNow(false)));
        }
        catch (Exception e)
        {
            _touchToolsToolSense.complete(false);
            Log.e(LOG_TAG, String.format("Unable to obtain 'touchscreen.tools.tool_sense' Hardware value: %s", e.getMessage()));
        }
    }

    private void readSettingsFromHardwareJson()
    {
        try
        {
            // Same pattern as the legacy reader. Each flag has its own try, so one failed key does
            // not stop the other two from being read.
            boolean penPressure = Hw.b(PEN_PRESSURE);
            _touchscreenPensPressure.complete(penPressure);
            Log.d(LOG_TAG, String.format("Hardware Values: %s: %b", PEN_PRESSURE, penPressure));
        }
        catch (Exception e)
        {
            _touchscreenPensPressure.complete(false);
            Log.e(LOG_TAG, String.format("Unable to obtain 'touch.pens.pressure' Hardware value: %s", e.getMessage()));
        }
        
        try
        {
            boolean active = Hw.b(PEN_ACTIVE);
            _touchscreenPensActive.complete(active);
            Log.d(LOG_TAG, String.format("Hardware Values: %s: %b", PEN_ACTIVE, active));
        }
        catch (Exception e)
        {
            _touchscreenPensActive.complete(false);
            Log.e(LOG_TAG, String.format("Unable to obtain 'touch.pens.active' Hardware value: %s", e.getMessage()));
        }
        
        try
        {
            boolean toolSense = Hw.b(TOOL_SENSE_SUPPORT);
            _touchToolsToolSense.complete(toolSense);
            Log.d(LOG_TAG, String.format("Hardware Values: %s: %b", TOOL_SENSE_SUPPORT, toolSense));
        }
        catch (Exception e)
        {
            _touchToolsToolSense.complete(false);
            Log.e(LOG_TAG, String.format("Unable to obtain 'touch.tools.tool_sense' Hardware value: %s", e.getMessage()));
        }
    }
}

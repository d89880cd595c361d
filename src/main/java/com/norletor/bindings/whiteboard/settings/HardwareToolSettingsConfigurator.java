/*
 * Turns the touch hardware capabilities into ink settings, mainly whether hardware pen pressure is
 * used. The constructor shares the app context with Hw on iQ4, builds a HardwareSettingsFacade,
 * and mirrors its futures into plain fields. configure waits until the pen-active and pen-pressure
 * futures are done. It then runs doConfigure either right away on the caller's thread or later on
 * the given executor, and completes the returned future afterwards. destroy shuts Hw down with the
 * same context.
 */
package com.norletor.bindings.whiteboard.settings;

import android.content.Context;
import android.util.Log;

import com.norletor.bindings.iQVersion;
import com.norletor.iq.Hw;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class HardwareToolSettingsConfigurator
{
    private static final String ASP_ENABLE_PRESSURE_SENSITIVE_PEN_FIELD = "Enable Pressure Sensitive Pen";
    String _touchscreenImpl = "unknown";
    boolean _touchscreenPensPressure = false;
    boolean _touchscreenPensActive = false;
    boolean _touchToolsToolSense = false;        
    Context _appContext;
    iQAdvancedSettingsProvider _advancedSettingsProvider;
    private HardwareSettingsFacade _hardwareSettings;

    public HardwareToolSettingsConfigurator(Context appContext, iQAdvancedSettingsProvider advancedSettingsProvider)
    {
        _appContext = appContext;
        _advancedSettingsProvider = advancedSettingsProvider;
        if(iQVersion.isIQ4())
        {
            // This runs before the facade is constructed, whose iQ4 path registers a Hw.ready
            // callback.
            Hw.shared(appContext);
        }
        _hardwareSettings = new HardwareSettingsFacade();
        // These callbacks copy each value into its field when the future completes. Tool sense is
        // only stored here; doConfigure does not read it.
        _hardwareSettings.getTouchScreenPensActive().thenAccept(active -> _touchscreenPensActive = active);
        _hardwareSettings.getTouchScreenPensPressure().thenAccept(pressure -> _touchscreenPensPressure = pressure);
        _hardwareSettings.getTouchToolsToolSense().thenAccept(sense -> _touchToolsToolSense = sense);
    }
    
    public CompletableFuture<Void> configure(IApplySettings settingsApplier, Executor executor)
    {
        CompletableFuture<Void> result = new CompletableFuture<Void>();

        // Wait for hardware settings to be known before apply settings
        if (_hardwareSettings.getTouchScreenPensActive().isDone() &&
            _hardwareSettings.getTouchScreenPensPressure().isDone())
        {
            // join does not block here because both futures were just checked as done.
            _touchscreenPensActive = _hardwareSettings.getTouchScreenPensActive().join();
            _touchscreenPensPressure = _hardwareSettings.getTouchScreenPensPressure().join();
            doConfigure(settingsApplier);
            result.complete(null);
        }
        else
        {
            // The lambda runs on the executor only after both futures complete. Callers must wait
            // on the returned future to know when the settings are applied.
            _hardwareSettings.getTouchScreenPensActive().thenAcceptBothAsync(_hardwareSettings.getTouchScreenPensPressure(),
                (active, pressure) ->
                {
                    _touchscreenPensActive = active;
                    _touchscreenPensPressure = pressure;
                    doConfigure(settingsApplier);
                    result.complete(null);
                }, executor);
        }
        
        return result;
    }

    void doConfigure(IApplySettings settingsApplier)
    {
        if (iQVersion.isiQ3())
        {
            boolean pressureSensitivePen;
            
            try
            {
                // On iQ3 the user setting decides, but only where the hardware reports pressure.
                // For example, a setting of true with hardware pressure false still applies 0. If
                // this query throws, no pressure setting is applied, but the smoothing flags below
                // still are.
                pressureSensitivePen = _advancedSettingsProvider.getBooleanSetting(ASP_ENABLE_PRESSURE_SENSITIVE_PEN_FIELD, false); 

                if(_touchscreenPensPressure)
                {
                    settingsApplier.applySetting("ENABLE_HW_PEN_PRESSURE_SUPPORT", pressureSensitivePen ? 1 : 0);
                    Log.d("Whiteboard", String.format("iQ Advanced Settings '%s': %b", ASP_ENABLE_PRESSURE_SENSITIVE_PEN_FIELD, pressureSensitivePen));
                }
                else
                {
                    settingsApplier.applySetting("ENABLE_HW_PEN_PRESSURE_SUPPORT", 0);
                    Log.d("Whiteboard", String.format("iQ Advanced Settings '%s': %b, but hardware pen pressure is not supported, disabling it", ASP_ENABLE_PRESSURE_SENSITIVE_PEN_FIELD, pressureSensitivePen));
                }
            }
            catch(Exception e)
            {
                Log.d("Whiteboard", String.format("Unable to obtain iQ Advanced Settings '%s': %s", ASP_ENABLE_PRESSURE_SENSITIVE_PEN_FIELD, e.getMessage()));
            }
        }
        else
        {
            // Other versions take the hardware flag directly, with no user override.
            settingsApplier.applySetting("ENABLE_HW_PEN_PRESSURE_SUPPORT", _touchscreenPensPressure ? 1 : 0);
            Log.d("Whiteboard", String.format("Set ENABLE_HW_PEN_PRESSURE_SUPPORT setting to %b", _touchscreenPensPressure));
        }
       
        // Both smoothing flags are set to 1 on every version, after the pressure setting.
        settingsApplier.applySetting("ENABLE_HW_PEN_INK_DEFERRED_POINT_SMOOTHING", 1);
        settingsApplier.applySetting("ENABLE_FINGER_INK_DEFERRED_POINT_SMOOTHING", 1);
    }
    
    public void destroy()
    {
        // Runs whatever the iQ version, using the context stored by the constructor.
        Hw.shutdown(_appContext);
    }
}

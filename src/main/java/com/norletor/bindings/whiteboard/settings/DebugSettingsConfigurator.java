/*
 * Decides whether verbose logging is on and pushes that choice into the settings applier and the
 * debug logger. The value starts from the build type, then the global developer-options switch,
 * then the advanced settings provider; if the provider query fails, the earlier value stands.
 */
package com.norletor.bindings.whiteboard.settings;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.norletor.bindings.whiteboard.DebugLogger;
import com.norletor.bindings.whiteboard.LogLevel;

public class DebugSettingsConfigurator
{
    static final String LOG_TAG = "Whiteboard";

    private static final String ENABLE_VERBOSE_LOGGING_KEY = "Enable verbose logging";

    iQAdvancedSettingsProvider _advancedSettingsProvider;

    public DebugSettingsConfigurator(iQAdvancedSettingsProvider advancedSettingsProvider)
    {
        _advancedSettingsProvider = advancedSettingsProvider;
    }

    public void configure(ContentResolver contentProvider, IApplySettings settingsApplier)
    {
        boolean inVerboseMode = false;
        if (0 != Build.TYPE.compareToIgnoreCase("user"))
        {
            // Auto-enable verbose logging for any other build types (eng, userdebug, etc)
            inVerboseMode = true;
        }

        if (! inVerboseMode)
        {
            inVerboseMode = Settings.Global.getInt(contentProvider, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
        }

        //check the IQ Advanced Settings for the verbose logging override option
        try
        {
            // The current value is passed as the default, so a missing key keeps the build or
            // developer-options result. A stored value can also turn verbose logging off, even on
            // an eng build.
            inVerboseMode = _advancedSettingsProvider.getBooleanSetting(ENABLE_VERBOSE_LOGGING_KEY, inVerboseMode);
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, String.format("Unable to query %s settings, set verbose logging to %b", ENABLE_VERBOSE_LOGGING_KEY, inVerboseMode));
        }

        // The tracing flag is always applied, as 1 or 0. The logger is only changed when verbose,
        // and this method never disables it.
        settingsApplier.applySetting("INCLUDE_ADDITIONAL_DEBUG_TRACING", inVerboseMode ? 1 : 0);
        if (inVerboseMode)
        {
            Log.i(LOG_TAG, ENABLE_VERBOSE_LOGGING_KEY);
            DebugLogger.enable(true);
            DebugLogger.setMinimumLoggingLevel(LogLevel.VERBOSE);
        }
    }
}

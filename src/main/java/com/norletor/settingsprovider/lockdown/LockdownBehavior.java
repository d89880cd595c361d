package com.norletor.settingsprovider.lockdown;

/**
 * What the settings app does with a section or field while the board's settings are locked down.
 */
public enum LockdownBehavior {
    /** Shown and usable as usual. */
    Accessible,
    /** Not shown. */
    Invisible
}

/*
 * Outcome of applying a setting. SettingsBridge maps native codes 0 to 3 onto the first four
 * constants and any other code onto UnknownError.
 */
package com.norletor.bindings.whiteboard.settings;

public enum SettingsCode {
    Successful,
    ValueOutOfRangeError,
    ValueTypeInvalidError,
    SettingNotFoundError,
    UnknownError
}

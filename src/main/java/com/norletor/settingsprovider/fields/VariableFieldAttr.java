package com.norletor.settingsprovider.fields;

/**
 * The attributes of a field that may change after it was added; each is notified under its own
 * uri (see SettingsContract.buildFieldAttrUri), so the settings app reads again only that one.
 */
public enum VariableFieldAttr {
    Flags
}

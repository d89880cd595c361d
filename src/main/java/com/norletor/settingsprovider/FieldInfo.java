package com.norletor.settingsprovider;

import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;

/**
 * One field of a settings section: its id, type, flags, default value, icon and lockdown
 * behaviour. A name set here replaces the title the field was added with.
 */
public class FieldInfo {

    public enum Type {
        /** A switch; its value is a Boolean. */
        Boolean,
        /** A button that runs the provider's executeAction with the field's id. */
        Action
    }

    private final Type mType;
    private final String mId;
    private String mName;
    private int mFlags;
    private Object mDefaultValue;
    private LockdownBehavior mLockdownBehavior = LockdownBehavior.Accessible;
    private String mIconPackage;
    private String mIconName;

    protected FieldInfo(Type type, String id) {
        mType = type;
        mId = id;
    }

    public String getID() {
        return mId;
    }

    public Type getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Sets or clears one flag; the settings app learns of it through
     * BaseSMARTSettingProvider.notifyFieldChanged.
     */
    public void setFlag(SettingsContract.FieldFlag flag, boolean isSet) {
        mFlags = isSet ? mFlags | flag.mask : mFlags & ~flag.mask;
    }

    public int getFlags() {
        return mFlags;
    }

    public Object getDefaultValue() {
        return mDefaultValue;
    }

    void setDefaultValue(Object defaultValue) {
        mDefaultValue = defaultValue;
    }

    public LockdownBehavior getLockdownBehavior() {
        return mLockdownBehavior;
    }

    void setLockdownBehavior(LockdownBehavior lockdownBehavior) {
        mLockdownBehavior = lockdownBehavior;
    }

    public String getIconPackage() {
        return mIconPackage;
    }

    public String getIconName() {
        return mIconName;
    }

    void setIcon(String packageName, String resourceName) {
        mIconPackage = packageName;
        mIconName = resourceName;
    }
}

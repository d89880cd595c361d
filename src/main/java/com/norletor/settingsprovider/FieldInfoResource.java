package com.norletor.settingsprovider;

import com.norletor.settingsprovider.lockdown.LockdownBehavior;

/**
 * A field whose title, category and summary are string resources of the provider's package. The
 * with* methods return the field, so that they chain after BaseSMARTSettingProvider.addField.
 */
public class FieldInfoResource extends FieldInfo {
    private final int mTitleRes;
    private final int mCategoryRes;
    private int mSummaryRes;

    public FieldInfoResource(Type type, String id, int titleRes, int categoryRes) {
        super(type, id);
        mTitleRes = titleRes;
        mCategoryRes = categoryRes;
    }

    public FieldInfoResource withSummary(int summaryRes) {
        mSummaryRes = summaryRes;
        return this;
    }

    public FieldInfoResource withLockdownBehavior(LockdownBehavior lockdownBehavior) {
        setLockdownBehavior(lockdownBehavior);
        return this;
    }

    /**
     * The icon is the resource of that name in that package, for example "ic_launcher" of an app.
     */
    public FieldInfoResource withIconResource(String packageName, String resourceName) {
        setIcon(packageName, resourceName);
        return this;
    }

    public FieldInfoResource withDefault(boolean defaultValue) {
        setDefaultValue(defaultValue);
        return this;
    }

    public int getTitleRes() {
        return mTitleRes;
    }

    public int getCategoryRes() {
        return mCategoryRes;
    }

    /**
     * 0 when the field has no summary.
     */
    public int getSummaryRes() {
        return mSummaryRes;
    }
}

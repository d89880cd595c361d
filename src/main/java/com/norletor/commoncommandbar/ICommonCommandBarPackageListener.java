package com.norletor.commoncommandbar;

/**
 * Told the package of the app in front when it registers and each time another comes to the
 * front, as the command bar sees it.
 */
public interface ICommonCommandBarPackageListener {
    void onActivePackageChanged(String packageName);
}

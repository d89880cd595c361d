package com.norletor.commoncommandbar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.norletor.commoncommandbar.buttons.enums.ButtonsLockState;

/**
 * A client of the board's command bar (the bar of buttons along the screen's left edge, served by
 * the command-bar app). Persistent listeners hear the bar for as long as their context has them;
 * an overlay listener hears the bar's back button while the client's overlay is registered.
 */
public interface ICommonCommandBar {

    /**
     * Tells the bar, on a stroke's first touch, which tool draws it, so that the bar's pen picker
     * is about that tool.
     */
    void prepareCacheForTouchEvent(MotionEvent event);

    void registerPersistent(Context context, ICommonCommandBarListener listener);

    void registerPersistent(Context context, ICommonCommandBarStateChangeListener listener);

    void registerPersistent(Context context, ICommonCommandBarPackageListener listener);

    void registerPersistent(Context context, IPenPickerListener listener);

    /**
     * Drops every persistent listener registered with this context.
     */
    void unregisterPersistentListeners(Context context);

    void setBarVisibility(boolean visible);

    void setTheme(String theme);

    /**
     * Adds this client's button to the bar; its presses go to this client's listeners.
     */
    void addButton(String buttonId);

    void setButtonVisibility(String buttonId, boolean visible);

    void setButtonsLock(ButtonsLockState state);

    /**
     * Puts this client's overlay on top of the bar: the bar's back button and this client's
     * buttons go to the listener, and pen picker changes to the pen picker listener (if any),
     * until unregisterOverlay. Touches that the intercepting view (if any) catches on the shown
     * bar are handed to the bar. A second overlay replaces the first.
     */
    void registerOverlay(Context context, ICommonCommandBarListener listener,
                         IPenPickerListener penPickerListener, View interceptView);

    void unregisterOverlay();
}

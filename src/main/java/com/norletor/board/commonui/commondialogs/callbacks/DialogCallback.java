package com.norletor.board.commonui.commondialogs.callbacks;

import android.os.Bundle;

/**
 * Receives dialog results. Clicks arrive either as one text with a selected index, or as a Bundle
 * of several values.
 */
public interface DialogCallback {

    /**
     * Called when a dialog button was clicked.
     *
     * @param buttonNumber Button number
     * @param text         Value entered in dialog
     * @param itemSelected index of selected item
     */
    void onButtonClicked(int buttonNumber, String text, int itemSelected);

    /**
     * Called when a dialog button was clicked.
     *
     * @param buttonNumber Button number
     * @param results      Values entered in dialog
     */
    void onButtonClicked(int buttonNumber, Bundle results);

    /**
     * Called when the dialog is dismissed.
     */
    void onDialogDismissed();
}

package com.norletor.commoncommandbar.ipc;

/**
 * A command-bar button was pressed.
 */
public class ButtonChangeEvent {
    private final String mButtonId;

    public ButtonChangeEvent(String buttonId) {
        mButtonId = buttonId;
    }

    public String getButtonId() {
        return mButtonId;
    }
}

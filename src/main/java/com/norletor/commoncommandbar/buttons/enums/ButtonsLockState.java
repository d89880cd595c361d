package com.norletor.commoncommandbar.buttons.enums;

/**
 * How the command bar's other buttons behave while a client's overlay is registered; the lock
 * ends with the overlay.
 */
public enum ButtonsLockState {
    /** Only the back button is shown. */
    BUTTONS_LOCK_HIDDEN
}

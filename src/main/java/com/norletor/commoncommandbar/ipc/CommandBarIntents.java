package com.norletor.commoncommandbar.ipc;

/**
 * The broadcasts between CommonCommandBarManager and the board's command-bar app. Requests go to
 * the app's package and name the client they come from in EXTRA_CLIENT. Events go to every app;
 * a button event names the client it is for, a state or package event names one only when it
 * answers that client's ACTION_REQUEST_STATE.
 */
public final class CommandBarIntents {
    public static final String COMMAND_BAR_PACKAGE = "com.norletor.commandbar";

    /* Requests: EXTRA_CLIENT and the extras named. */
    /** EXTRA_BUTTON_ID: adds the client's button to the bar; presses of it go to the client. */
    public static final String ACTION_ADD_BUTTON = "com.norletor.commoncommandbar.action.ADD_BUTTON";
    /** EXTRA_BUTTON_ID, EXTRA_VISIBLE. */
    public static final String ACTION_SET_BUTTON_VISIBILITY = "com.norletor.commoncommandbar.action.SET_BUTTON_VISIBILITY";
    /** EXTRA_VISIBLE. */
    public static final String ACTION_SET_BAR_VISIBILITY = "com.norletor.commoncommandbar.action.SET_BAR_VISIBILITY";
    /** EXTRA_THEME, for example "CCBThemeLight" or "CCBThemeTranslucent". */
    public static final String ACTION_SET_THEME = "com.norletor.commoncommandbar.action.SET_THEME";
    /** EXTRA_LOCK_STATE, a ButtonsLockState name, held while the client's overlay is registered. */
    public static final String ACTION_SET_BUTTONS_LOCK = "com.norletor.commoncommandbar.action.SET_BUTTONS_LOCK";
    /** The client's overlay is on top: the bar's back button goes to it. */
    public static final String ACTION_REGISTER_OVERLAY = "com.norletor.commoncommandbar.action.REGISTER_OVERLAY";
    public static final String ACTION_UNREGISTER_OVERLAY = "com.norletor.commoncommandbar.action.UNREGISTER_OVERLAY";
    /** Asks for EVENT_STATE and EVENT_ACTIVE_PACKAGE. */
    public static final String ACTION_REQUEST_STATE = "com.norletor.commoncommandbar.action.REQUEST_STATE";
    /** EXTRA_TOOL_TYPE: the tool that draws now, whose pen settings the bar's pen picker shows. */
    public static final String ACTION_SET_ACTIVE_TOOL = "com.norletor.commoncommandbar.action.SET_ACTIVE_TOOL";
    /** EXTRA_TOUCH: a touch on the bar that the client's overlay caught, in screen coordinates. */
    public static final String ACTION_TOUCH = "com.norletor.commoncommandbar.action.TOUCH";

    /* Events */
    /** EXTRA_CLIENT, EXTRA_BUTTON_ID. */
    public static final String EVENT_BUTTON = "com.norletor.commoncommandbar.event.BUTTON";
    /** EXTRA_VISIBLE, EXTRA_WIDTH. */
    public static final String EVENT_STATE = "com.norletor.commoncommandbar.event.STATE";
    /** EXTRA_PACKAGE: the package of the app in front. */
    public static final String EVENT_ACTIVE_PACKAGE = "com.norletor.commoncommandbar.event.ACTIVE_PACKAGE";

    public static final String EXTRA_CLIENT = "client";
    public static final String EXTRA_BUTTON_ID = "button_id";
    public static final String EXTRA_VISIBLE = "visible";
    public static final String EXTRA_WIDTH = "width";
    public static final String EXTRA_THEME = "theme";
    public static final String EXTRA_LOCK_STATE = "lock_state";
    public static final String EXTRA_PACKAGE = "package";
    public static final String EXTRA_TOOL_TYPE = "tool_type";
    public static final String EXTRA_TOUCH = "touch";

    private CommandBarIntents() {
    }
}

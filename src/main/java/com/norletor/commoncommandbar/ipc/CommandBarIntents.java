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
    /** Asks for EVENT_STATE, EVENT_ACTIVE_PACKAGE and EVENT_TOOLS_INIT. */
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
    /**
     * The pen picker's settings of every tool: EXTRA_TOOL_* and EXTRA_PEN_* as parallel arrays,
     * EXTRA_DEFAULT_THICKNESS.
     */
    public static final String EVENT_TOOLS_INIT = "com.norletor.commoncommandbar.event.TOOLS_INIT";
    /** EXTRA_TOOL_* and EXTRA_PEN_*: the user changed this tool's pen settings. */
    public static final String EVENT_TOOL_CHANGED = "com.norletor.commoncommandbar.event.TOOL_CHANGED";
    /** EXTRA_TOOL_*: the user reset this tool's pen settings. */
    public static final String EVENT_TOOL_RESET = "com.norletor.commoncommandbar.event.TOOL_RESET";

    public static final String EXTRA_CLIENT = "client";
    public static final String EXTRA_BUTTON_ID = "button_id";
    public static final String EXTRA_VISIBLE = "visible";
    public static final String EXTRA_WIDTH = "width";
    public static final String EXTRA_THEME = "theme";
    public static final String EXTRA_LOCK_STATE = "lock_state";
    public static final String EXTRA_PACKAGE = "package";
    public static final String EXTRA_TOOL_TYPE = "tool_type";
    public static final String EXTRA_TOUCH = "touch";
    /** A tool id: its ToolType value, PreferredToolColorIndex value and serial (NO_SERIAL if none). */
    public static final String EXTRA_TOOL_TYPES = "tool_types";
    public static final String EXTRA_TOOL_COLOR_INDEXES = "tool_color_indexes";
    public static final String EXTRA_TOOL_SERIALS = "tool_serials";
    /** Pen settings: pen type, ARGB colour and thickness. */
    public static final String EXTRA_PEN_TYPES = "pen_types";
    public static final String EXTRA_PEN_COLORS = "pen_colors";
    public static final String EXTRA_PEN_THICKNESSES = "pen_thicknesses";
    public static final String EXTRA_DEFAULT_THICKNESS = "default_thickness";
    public static final long NO_SERIAL = -1;

    private CommandBarIntents() {
    }
}

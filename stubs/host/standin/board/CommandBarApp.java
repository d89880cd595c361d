package standin.board;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.ToolID;
import com.norletor.commoncommandbar.buttons.enums.ButtonsLockState;
import com.norletor.commoncommandbar.ipc.CommandBarIntents;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the board's command-bar app (package CommandBarIntents.COMMAND_BAR_PACKAGE), the
 * bar of buttons on the screen's left edge. It serves the requests of the CommonCommandBarManager
 * clients as CommandBarIntents describes and sends them its events. The bar shows, from its top
 * in slots BUTTON_HEIGHT high: the back button while an overlay is registered, then the buttons
 * the clients added, in that order, unless hidden or locked away by the top overlay's client.
 * Its pen picker holds the pen settings the user gave each tool, sent to a client that asks for
 * the state. press(), setState(), setActivePackage(), changeTool() and resetTool() do what the
 * user and the system would do.
 */
public final class CommandBarApp extends BroadcastReceiver {
    public static final String BUTTON_BACK = "button_id_back";
    public static final int BUTTON_HEIGHT = 80;
    public static final float DEFAULT_WIDTH = 80f;
    public static final int DEFAULT_PEN_THICKNESS = 3;

    private final Context mContext;
    /** Button id to the client that added it, in the order added. */
    private final Map<String, String> mButtonOwners = new LinkedHashMap<>();
    private final Set<String> mHiddenButtons = new HashSet<>();
    /** Clients whose overlay is registered, the top one first. */
    private final Deque<String> mOverlays = new ArrayDeque<>();
    private final Map<String, String> mButtonsLocks = new HashMap<>();
    private boolean mVisible = true;
    private float mWidth = DEFAULT_WIDTH;
    private String mTheme;
    private String mActivePackage;
    private int mActiveToolType = MotionEvent.TOOL_TYPE_UNKNOWN;
    private final Map<ToolID, PenProperties> mPens = new LinkedHashMap<>();

    private CommandBarApp(Context context) {
        mContext = context;
    }

    public static CommandBarApp install(Application application) {
        CommandBarApp app = new CommandBarApp(application);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{CommandBarIntents.ACTION_ADD_BUTTON,
                CommandBarIntents.ACTION_SET_BUTTON_VISIBILITY, CommandBarIntents.ACTION_SET_BAR_VISIBILITY,
                CommandBarIntents.ACTION_SET_THEME, CommandBarIntents.ACTION_SET_BUTTONS_LOCK,
                CommandBarIntents.ACTION_REGISTER_OVERLAY, CommandBarIntents.ACTION_UNREGISTER_OVERLAY,
                CommandBarIntents.ACTION_REQUEST_STATE, CommandBarIntents.ACTION_SET_ACTIVE_TOOL,
                CommandBarIntents.ACTION_TOUCH}) {
            filter.addAction(action);
        }
        application.registerReceiver(app, filter, Context.RECEIVER_EXPORTED);
        return app;
    }

    @Override
    @SuppressWarnings("deprecation")
    public synchronized void onReceive(Context context, Intent intent) {
        String client = intent.getStringExtra(CommandBarIntents.EXTRA_CLIENT);
        String buttonId = intent.getStringExtra(CommandBarIntents.EXTRA_BUTTON_ID);
        boolean visible = intent.getBooleanExtra(CommandBarIntents.EXTRA_VISIBLE, true);
        switch (intent.getAction()) {
            case CommandBarIntents.ACTION_ADD_BUTTON:
                mButtonOwners.put(buttonId, client);
                break;
            case CommandBarIntents.ACTION_SET_BUTTON_VISIBILITY:
                if (visible) {
                    mHiddenButtons.remove(buttonId);
                } else {
                    mHiddenButtons.add(buttonId);
                }
                break;
            case CommandBarIntents.ACTION_SET_BAR_VISIBILITY:
                setState(visible, mWidth);
                break;
            case CommandBarIntents.ACTION_SET_THEME:
                mTheme = intent.getStringExtra(CommandBarIntents.EXTRA_THEME);
                break;
            case CommandBarIntents.ACTION_SET_BUTTONS_LOCK:
                mButtonsLocks.put(client, intent.getStringExtra(CommandBarIntents.EXTRA_LOCK_STATE));
                break;
            case CommandBarIntents.ACTION_REGISTER_OVERLAY:
                mOverlays.remove(client);
                mOverlays.addFirst(client);
                break;
            case CommandBarIntents.ACTION_UNREGISTER_OVERLAY:
                mOverlays.remove(client);
                mButtonsLocks.remove(client);
                break;
            case CommandBarIntents.ACTION_REQUEST_STATE:
                sendState(client);
                if (mActivePackage != null) {
                    sendActivePackage(client);
                }
                mContext.sendBroadcast(toolsIntent(CommandBarIntents.EVENT_TOOLS_INIT, client, mPens)
                        .putExtra(CommandBarIntents.EXTRA_DEFAULT_THICKNESS, DEFAULT_PEN_THICKNESS));
                break;
            case CommandBarIntents.ACTION_SET_ACTIVE_TOOL:
                mActiveToolType = intent.getIntExtra(CommandBarIntents.EXTRA_TOOL_TYPE, MotionEvent.TOOL_TYPE_UNKNOWN);
                break;
            case CommandBarIntents.ACTION_TOUCH:
                MotionEvent touch = intent.getParcelableExtra(CommandBarIntents.EXTRA_TOUCH);
                List<String> shown = getShownButtons();
                int slot = (int) (touch.getY() / BUTTON_HEIGHT);
                if (touch.getActionMasked() == MotionEvent.ACTION_UP && slot < shown.size()) {
                    press(shown.get(slot));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The user presses a shown button: the event goes to the top overlay's client for the back
     * button, else to the client that added it. False when no such button is shown.
     */
    public synchronized boolean press(String buttonId) {
        if (!getShownButtons().contains(buttonId)) {
            return false;
        }
        String client = BUTTON_BACK.equals(buttonId) ? mOverlays.peekFirst() : mButtonOwners.get(buttonId);
        mContext.sendBroadcast(new Intent(CommandBarIntents.EVENT_BUTTON)
                .putExtra(CommandBarIntents.EXTRA_CLIENT, client)
                .putExtra(CommandBarIntents.EXTRA_BUTTON_ID, buttonId));
        return true;
    }

    public synchronized List<String> getShownButtons() {
        List<String> shown = new ArrayList<>();
        if (!mVisible) {
            return shown;
        }
        String top = mOverlays.peekFirst();
        if (top != null) {
            shown.add(BUTTON_BACK);
            if (ButtonsLockState.BUTTONS_LOCK_HIDDEN.name().equals(mButtonsLocks.get(top))) {
                return shown;
            }
        }
        for (String buttonId : mButtonOwners.keySet()) {
            if (!mHiddenButtons.contains(buttonId)) {
                shown.add(buttonId);
            }
        }
        return shown;
    }

    /**
     * The bar is shown or hidden, or changes width; every client hears of it.
     */
    public synchronized void setState(boolean visible, float width) {
        mVisible = visible;
        mWidth = width;
        sendState(null);
    }

    /**
     * Another app comes to the front; every client hears of it.
     */
    public synchronized void setActivePackage(String packageName) {
        mActivePackage = packageName;
        sendActivePackage(null);
    }

    /**
     * The user gives a tool new pen settings in the pen picker; every client hears of it.
     */
    public synchronized void changeTool(ToolID toolId, PenProperties pen) {
        mPens.put(toolId, pen);
        Map<ToolID, PenProperties> changed = new LinkedHashMap<>();
        changed.put(toolId, pen);
        mContext.sendBroadcast(toolsIntent(CommandBarIntents.EVENT_TOOL_CHANGED, null, changed));
    }

    /**
     * The user resets a tool's pen settings; every client hears of it.
     */
    public synchronized void resetTool(ToolID toolId) {
        mPens.remove(toolId);
        Map<ToolID, PenProperties> reset = new LinkedHashMap<>();
        reset.put(toolId, new PenProperties());
        mContext.sendBroadcast(toolsIntent(CommandBarIntents.EVENT_TOOL_RESET, null, reset));
    }

    public synchronized boolean isVisible() {
        return mVisible;
    }

    public synchronized String getTheme() {
        return mTheme;
    }

    /**
     * The tool type a client last said draws, whose pen settings the bar's pen picker shows.
     */
    public synchronized int getActiveToolType() {
        return mActiveToolType;
    }

    private void sendState(String client) {
        mContext.sendBroadcast(new Intent(CommandBarIntents.EVENT_STATE)
                .putExtra(CommandBarIntents.EXTRA_CLIENT, client)
                .putExtra(CommandBarIntents.EXTRA_VISIBLE, mVisible)
                .putExtra(CommandBarIntents.EXTRA_WIDTH, mWidth));
    }

    /** An event with the tools and pens as the parallel arrays of CommandBarIntents. */
    private static Intent toolsIntent(String event, String client, Map<ToolID, PenProperties> pens) {
        int size = pens.size();
        int[] toolTypes = new int[size];
        int[] colorIndexes = new int[size];
        long[] serials = new long[size];
        int[] penTypes = new int[size];
        int[] colors = new int[size];
        float[] thicknesses = new float[size];
        int i = 0;
        for (Map.Entry<ToolID, PenProperties> entry : pens.entrySet()) {
            toolTypes[i] = entry.getKey().getToolType().getValue();
            colorIndexes[i] = entry.getKey().getPreferredToolColorIndex().getValue();
            serials[i] = entry.getKey().getToolSerialNumber().orElse(CommandBarIntents.NO_SERIAL);
            penTypes[i] = entry.getValue().getPenType();
            colors[i] = entry.getValue().getColor();
            thicknesses[i] = entry.getValue().getThickness();
            i++;
        }
        return new Intent(event)
                .putExtra(CommandBarIntents.EXTRA_CLIENT, client)
                .putExtra(CommandBarIntents.EXTRA_TOOL_TYPES, toolTypes)
                .putExtra(CommandBarIntents.EXTRA_TOOL_COLOR_INDEXES, colorIndexes)
                .putExtra(CommandBarIntents.EXTRA_TOOL_SERIALS, serials)
                .putExtra(CommandBarIntents.EXTRA_PEN_TYPES, penTypes)
                .putExtra(CommandBarIntents.EXTRA_PEN_COLORS, colors)
                .putExtra(CommandBarIntents.EXTRA_PEN_THICKNESSES, thicknesses);
    }

    private void sendActivePackage(String client) {
        mContext.sendBroadcast(new Intent(CommandBarIntents.EVENT_ACTIVE_PACKAGE)
                .putExtra(CommandBarIntents.EXTRA_CLIENT, client)
                .putExtra(CommandBarIntents.EXTRA_PACKAGE, mActivePackage));
    }
}

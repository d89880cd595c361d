package com.norletor.commoncommandbar;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Process;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.PreferredToolColorIndex;
import com.norletor.boardtoolid.ToolID;
import com.norletor.boardtoolid.ToolType;
import com.norletor.commoncommandbar.buttons.enums.ButtonsLockState;
import com.norletor.commoncommandbar.ipc.ButtonChangeEvent;
import com.norletor.commoncommandbar.ipc.CommandBarIntents;
import com.norletor.commoncommandbar.ipc.StateChangeEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Talks to the board's command-bar app through the broadcasts of CommandBarIntents. Each manager
 * is one client of the bar, with its own id. Listeners are called on the main thread.
 */
public class CommonCommandBarManager implements ICommonCommandBar {
    private static final String TAG = "CommonCommandBarManager";
    private static final AtomicInteger sClientCount = new AtomicInteger();

    private final Context mContext;
    private final String mClientId;
    private final boolean mToolCacheEnabled;
    private final Map<Context, List<BroadcastReceiver>> mPersistentReceivers = new HashMap<>();

    /** The tool the bar was last told of, so that it is told only of a change. */
    private int mCachedToolType = MotionEvent.TOOL_TYPE_UNKNOWN;
    private boolean mToolCached;

    /** The bar's last state while the overlay is registered, for the overlay's touches. */
    private StateChangeEvent mBarState = new StateChangeEvent(false, 0f);

    private Context mOverlayContext;
    private BroadcastReceiver mOverlayReceiver;
    private BroadcastReceiver mOverlayStateReceiver;
    private BroadcastReceiver mOverlayPenPickerReceiver;
    private View mOverlayView;

    public CommonCommandBarManager(Context context) {
        this(context, true);
    }

    /**
     * @param toolCacheEnabled whether this client tells the bar which tool draws (see
     *                         prepareCacheForTouchEvent); a client that draws nothing passes false
     */
    public CommonCommandBarManager(Context context, boolean toolCacheEnabled) {
        Context applicationContext = context.getApplicationContext();
        mContext = applicationContext != null ? applicationContext : context;
        mClientId = context.getPackageName() + ":" + Process.myPid() + ":" + sClientCount.incrementAndGet();
        mToolCacheEnabled = toolCacheEnabled;
    }

    @Override
    public void prepareCacheForTouchEvent(MotionEvent event) {
        if (!mToolCacheEnabled) {
            return;
        }
        int toolType = event.getToolType(event.getActionIndex());
        if (mToolCached && toolType == mCachedToolType) {
            return;
        }
        mCachedToolType = toolType;
        mToolCached = true;
        send(new Intent(CommandBarIntents.ACTION_SET_ACTIVE_TOOL).putExtra(CommandBarIntents.EXTRA_TOOL_TYPE, toolType));
    }

    @Override
    public void registerPersistent(Context context, ICommonCommandBarListener listener) {
        addPersistent(context, buttonReceiver(listener), CommandBarIntents.EVENT_BUTTON);
    }

    @Override
    public void registerPersistent(Context context, ICommonCommandBarStateChangeListener listener) {
        addPersistent(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isForThisClient(intent)) {
                    listener.onCommonCommandBarStateChange(toStateChangeEvent(intent));
                }
            }
        }, CommandBarIntents.EVENT_STATE);
        send(new Intent(CommandBarIntents.ACTION_REQUEST_STATE));
    }

    @Override
    public void registerPersistent(Context context, ICommonCommandBarPackageListener listener) {
        addPersistent(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isForThisClient(intent)) {
                    listener.onActivePackageChanged(intent.getStringExtra(CommandBarIntents.EXTRA_PACKAGE));
                }
            }
        }, CommandBarIntents.EVENT_ACTIVE_PACKAGE);
        send(new Intent(CommandBarIntents.ACTION_REQUEST_STATE));
    }

    @Override
    public void registerPersistent(Context context, IPenPickerListener listener) {
        addPersistent(context, penPickerReceiver(listener), CommandBarIntents.EVENT_TOOLS_INIT,
                CommandBarIntents.EVENT_TOOL_CHANGED, CommandBarIntents.EVENT_TOOL_RESET);
        send(new Intent(CommandBarIntents.ACTION_REQUEST_STATE));
    }

    @Override
    public void unregisterPersistentListeners(Context context) {
        List<BroadcastReceiver> receivers;
        synchronized (mPersistentReceivers) {
            receivers = mPersistentReceivers.remove(context);
        }
        if (receivers != null) {
            for (BroadcastReceiver receiver : receivers) {
                context.unregisterReceiver(receiver);
            }
        }
    }

    @Override
    public void setBarVisibility(boolean visible) {
        send(new Intent(CommandBarIntents.ACTION_SET_BAR_VISIBILITY).putExtra(CommandBarIntents.EXTRA_VISIBLE, visible));
    }

    @Override
    public void setTheme(String theme) {
        send(new Intent(CommandBarIntents.ACTION_SET_THEME).putExtra(CommandBarIntents.EXTRA_THEME, theme));
    }

    @Override
    public void addButton(String buttonId) {
        send(new Intent(CommandBarIntents.ACTION_ADD_BUTTON).putExtra(CommandBarIntents.EXTRA_BUTTON_ID, buttonId));
    }

    @Override
    public void setButtonVisibility(String buttonId, boolean visible) {
        send(new Intent(CommandBarIntents.ACTION_SET_BUTTON_VISIBILITY)
                .putExtra(CommandBarIntents.EXTRA_BUTTON_ID, buttonId)
                .putExtra(CommandBarIntents.EXTRA_VISIBLE, visible));
    }

    @Override
    public void setButtonsLock(ButtonsLockState state) {
        send(new Intent(CommandBarIntents.ACTION_SET_BUTTONS_LOCK).putExtra(CommandBarIntents.EXTRA_LOCK_STATE, state.name()));
    }

    @Override
    public void registerOverlay(Context context, ICommonCommandBarListener listener,
                                IPenPickerListener penPickerListener, View interceptView) {
        unregisterOverlay();
        mOverlayContext = context;
        mOverlayReceiver = buttonReceiver(listener);
        registerReceiver(context, mOverlayReceiver, CommandBarIntents.EVENT_BUTTON);
        mOverlayStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isForThisClient(intent)) {
                    mBarState = toStateChangeEvent(intent);
                }
            }
        };
        registerReceiver(context, mOverlayStateReceiver, CommandBarIntents.EVENT_STATE);
        if (penPickerListener != null) {
            mOverlayPenPickerReceiver = penPickerReceiver(penPickerListener);
            registerReceiver(context, mOverlayPenPickerReceiver, CommandBarIntents.EVENT_TOOL_CHANGED,
                    CommandBarIntents.EVENT_TOOL_RESET);
        }
        mOverlayView = interceptView;
        if (interceptView != null) {
            interceptView.setOnTouchListener(this::onOverlayTouch);
        }
        send(new Intent(CommandBarIntents.ACTION_REGISTER_OVERLAY));
        send(new Intent(CommandBarIntents.ACTION_REQUEST_STATE));
    }

    @Override
    public void unregisterOverlay() {
        if (mOverlayReceiver == null) {
            return;
        }
        mOverlayContext.unregisterReceiver(mOverlayReceiver);
        mOverlayContext.unregisterReceiver(mOverlayStateReceiver);
        if (mOverlayPenPickerReceiver != null) {
            mOverlayContext.unregisterReceiver(mOverlayPenPickerReceiver);
            mOverlayPenPickerReceiver = null;
        }
        mOverlayReceiver = null;
        mOverlayStateReceiver = null;
        mOverlayContext = null;
        if (mOverlayView != null) {
            mOverlayView.setOnTouchListener(null);
            mOverlayView = null;
        }
        send(new Intent(CommandBarIntents.ACTION_UNREGISTER_OVERLAY));
    }

    @SuppressLint("ClickableViewAccessibility")
    private boolean onOverlayTouch(View view, MotionEvent event) {
        StateChangeEvent bar = mBarState;
        if (!bar.getVisible() || event.getRawX() >= bar.getWidth()) {
            return false;
        }
        MotionEvent onScreen = MotionEvent.obtain(event);
        onScreen.setLocation(event.getRawX(), event.getRawY());
        send(new Intent(CommandBarIntents.ACTION_TOUCH).putExtra(CommandBarIntents.EXTRA_TOUCH, onScreen));
        return true;
    }

    private BroadcastReceiver buttonReceiver(ICommonCommandBarListener listener) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mClientId.equals(intent.getStringExtra(CommandBarIntents.EXTRA_CLIENT))) {
                    listener.onButtonStateChanged(
                            new ButtonChangeEvent(intent.getStringExtra(CommandBarIntents.EXTRA_BUTTON_ID)));
                }
            }
        };
    }

    private BroadcastReceiver penPickerReceiver(IPenPickerListener listener) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isForThisClient(intent)) {
                    return;
                }
                int[] toolTypes = intent.getIntArrayExtra(CommandBarIntents.EXTRA_TOOL_TYPES);
                int[] colorIndexes = intent.getIntArrayExtra(CommandBarIntents.EXTRA_TOOL_COLOR_INDEXES);
                long[] serials = intent.getLongArrayExtra(CommandBarIntents.EXTRA_TOOL_SERIALS);
                int[] penTypes = intent.getIntArrayExtra(CommandBarIntents.EXTRA_PEN_TYPES);
                int[] colors = intent.getIntArrayExtra(CommandBarIntents.EXTRA_PEN_COLORS);
                float[] thicknesses = intent.getFloatArrayExtra(CommandBarIntents.EXTRA_PEN_THICKNESSES);
                switch (intent.getAction()) {
                    case CommandBarIntents.EVENT_TOOLS_INIT:
                        Map<ToolID, PenProperties> tools = new LinkedHashMap<>();
                        for (int i = 0; i < toolTypes.length; i++) {
                            tools.put(toToolId(toolTypes[i], colorIndexes[i], serials[i]),
                                    new PenProperties(penTypes[i], colors[i], thicknesses[i]));
                        }
                        listener.onToolsInit(tools, intent.getIntExtra(CommandBarIntents.EXTRA_DEFAULT_THICKNESS, 0));
                        break;
                    case CommandBarIntents.EVENT_TOOL_CHANGED:
                        listener.onToolChanged(toToolId(toolTypes[0], colorIndexes[0], serials[0]),
                                new PenProperties(penTypes[0], colors[0], thicknesses[0]));
                        break;
                    default:
                        listener.onToolReset(toToolId(toolTypes[0], colorIndexes[0], serials[0]));
                        break;
                }
            }
        };
    }

    private static ToolID toToolId(int toolType, int colorIndex, long serial) {
        return new ToolID(ToolType.parseInt(toolType), PreferredToolColorIndex.parseInt(colorIndex),
                serial == CommandBarIntents.NO_SERIAL ? Optional.empty() : Optional.of(serial));
    }

    private void addPersistent(Context context, BroadcastReceiver receiver, String... events) {
        synchronized (mPersistentReceivers) {
            List<BroadcastReceiver> receivers = mPersistentReceivers.get(context);
            if (receivers == null) {
                receivers = new ArrayList<>();
                mPersistentReceivers.put(context, receivers);
            }
            receivers.add(receiver);
        }
        registerReceiver(context, receiver, events);
    }

    /**
     * Events with no client are for every client.
     */
    private boolean isForThisClient(Intent intent) {
        String client = intent.getStringExtra(CommandBarIntents.EXTRA_CLIENT);
        return client == null || client.equals(mClientId);
    }

    private static StateChangeEvent toStateChangeEvent(Intent intent) {
        return new StateChangeEvent(intent.getBooleanExtra(CommandBarIntents.EXTRA_VISIBLE, false),
                intent.getFloatExtra(CommandBarIntents.EXTRA_WIDTH, 0f));
    }

    private static void registerReceiver(Context context, BroadcastReceiver receiver, String... events) {
        IntentFilter filter = new IntentFilter();
        for (String event : events) {
            filter.addAction(event);
        }
        // The bar's app sends the events, so they come from another app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private void send(Intent request) {
        Log.d(TAG, "Request " + request.getAction());
        mContext.sendBroadcast(request.setPackage(CommandBarIntents.COMMAND_BAR_PACKAGE)
                .putExtra(CommandBarIntents.EXTRA_CLIENT, mClientId));
    }
}

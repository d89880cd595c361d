/*
 * Hosts a full-screen translucent overlay window that shows magic pen ink, where a recognised
 * shape gesture can open a spotlight, and hides the window again after a period without activity.
 * All timed work runs through a handler on the main looper. Construction schedules an init that
 * reads the advanced settings and then adds or hides the window. The workspace-ready callback
 * inserts a single page and starts the inactivity timeout, and annotation changes or a closed tool
 * restart that timeout. Touches arrive from outside through handleTouch, which feeds the workspace
 * view, the gesture detector and the active tool view. A content observer re-runs init or the
 * spotlight check when either setting changes.
 */
package com.norletor.smartink.globalacetates;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SMARTBuild;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.CwbPageRecordHandleKt;
import com.norletor.bindings.cwbdocument.PageRecordHandle;
import com.norletor.bindings.cwbdocument.RecordVersion;
import com.norletor.bindings.smartgraphictypes.SizeD;
import com.norletor.bindings.whiteboard.IAnnotationList;
import com.norletor.bindings.whiteboard.IWhiteboard;
import com.norletor.bindings.whiteboard.IWorkspace;
import com.norletor.bindings.whiteboard.WhiteboardFactory;
import com.norletor.bindings.whiteboard.WorkspaceView;
import com.norletor.bindings.whiteboard.document.IAnnotationChangeHint;
import com.norletor.bindings.whiteboard.document.IDocumentChangedListener;
import com.norletor.bindings.whiteboard.document.IDocumentGateway;
import com.norletor.bindings.whiteboard.document.IPageMetadataChangeHint;
import com.norletor.bindings.whiteboard.settings.IApplySettings;
import com.norletor.boardtoolid.ToolType;
import com.norletor.commonframework.ModelType;
import com.norletor.commonframework.provider.AdvancedSettings;
import com.norletor.smartink.AcetateWorkspaceView;
import com.norletor.smartink.R;
import com.norletor.smartink.TouchListenerService;
import com.norletor.smartink.globalacetates.MyScript.MyShape;
import com.norletor.smartink.globalacetates.spotlight.SpotlightView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Future;

public final class MagicPenCanvasWindow implements WorkspaceView.Listener, IDocumentChangedListener {
    private static final String TAG = "MagicPenCanvasWindow";
    private static final String WB_PAGE_NAME = "global_acetate_page";
    /**
     * Generated once per class load, so every instance in the process inserts and switches to the
     * same page id.
     */
    private static final UUID WB_PAGE_ID = UUID.randomUUID();
    /**
     * Page size in whiteboard units for the inserted page record; the overlay's window size comes
     * from getWindowParameter, not from these values.
     */
    private static final int WB_PAGE_WIDTH = 800, WB_PAGE_HEIGHT = 600;
    /**
     * Packages for which handlePackageChange disables the spotlight view; any other package name
     * enables it again.
     */
    private static final Set TOUCH_DISABLED_PACKAGES = new HashSet<>(Arrays.asList(
            "com.norletor.kappsystemupdater",
            "com.norletor.smartotaupdater"));

    private Context mContext;
    private WindowManager mWindowManager;

    private LinearLayout mLayout;
    private View mCanvasView;
    private AcetateWorkspaceView mWorkspaceView;

    private IncomingHandler mIncomingHandler;
    private AdvSettingsObserver mAdvSettings;

    private IWhiteboard mWhiteBoard;
    private IWorkspace mWorkSpace;
    /**
     * Set only by showWindow and hideWindow; volatile so that reads through isVisible from other
     * threads see the latest value.
     */
    private volatile boolean mVisible = false;
    /**
     * Becomes true only after WindowManager.addView succeeds, so a failed add lets a later init
     * try again; removeWindow leaves it set.
     */
    private boolean mViewAdded = false;
    private SpotlightView spotlightView;
    private MagicPenGestureDetector magicPenGestureDetector;
    /**
     * Passes a rectangle, circle or ellipse recognised by the detector on to showSpotlight.
     */
    private MagicPenGestureDetector.MagicPenGestureListener magicPenGestureListener = new MagicPenGestureDetector.MagicPenGestureListener() {
        @Override
        public void onSpotlightStart(MyShape shape) {
            showSpotlight(shape);
        }
    };

    public MagicPenCanvasWindow(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Bound to the main looper, so init, timeout and document-change handling all run on the
        // UI thread, whichever thread schedules them.
        mIncomingHandler = new IncomingHandler(Looper.getMainLooper());
        mAdvSettings = new AdvSettingsObserver();
        // The window is not added here: MSG_INIT creates it one second later, and only if the
        // magic pen setting is on.
        mIncomingHandler.scheduleInit();

        magicPenGestureDetector = new MagicPenGestureDetector(context, magicPenGestureListener);
    }

    /**
     * Called when the owning service is destroyed.
     */
    public void destroy() {
        magicPenGestureDetector.release();
    }

    public static boolean isSupported() {
        return   SMARTBuild.MODEL == ModelType.iQH811 ||
                 SMARTBuild.MODEL == ModelType.iQM995;
    }

    /**
     * Returns the flag cached by the last updateEnabledSetting call, not a fresh settings read; it
     * stays false until the first MSG_INIT runs.
     */
    public boolean isInkEnabledInSettings() {
        return mAdvSettings.isMagicPenEnabled();
    }

    private boolean isSpotlightEnabledInSettings() {
        return mAdvSettings.isSpotlightEnabled();
    }

    public void onFreezeFrame(boolean frozen) {
        if (spotlightView != null) {
            spotlightView.onFreezeFrame(frozen);
        }
    }

    @Override
    public void onDocumentChanged(UUID docId,
                                  UUID pageId,
                                  UUID annotationId,
                                  IAnnotationChangeHint hint,
                                  AnnotationRecordHandle annoRecord) {
        Log.d(TAG, "onDocumentChanged: uuid: " + docId + " uuid1: " + pageId + " uuid2: " + annotationId);
        // Any annotation change cancels a pending timeout and defers the ink count check by two
        // seconds, so the window stays up while the user keeps drawing.
        mIncomingHandler.handleDocumentChanges();
    }

    /**
     * Page metadata changes are ignored; only annotation changes affect the timeout.
     */
    @Override
    public void onDocumentChanged(UUID docId,
                                  UUID pageId,
                                  IPageMetadataChangeHint hint,
                                  PageRecordHandle pageRecord) { }

    public boolean isVisible() {
        return mVisible;
    }

    public void handlePackageChange(String packageName) {
        if (spotlightView != null) {
            //disable spotlight on the listed packages
            spotlightView.setEnabled(!TOUCH_DISABLED_PACKAGES.contains(packageName));
        }
    }

    public void handleTouch(MotionEvent event, ToolType type) {
        // Converts raw screen coordinates into the workspace view's frame by subtracting its left
        // and top offsets. For example, a raw x of 900 with the view at left 100 becomes 800. The
        // event is modified in place, so every consumer below sees the translated position.
        float x = event.getRawX() - mWorkspaceView.getLeft();
        float y = event.getRawY() - mWorkspaceView.getTop();
        event.setLocation(x, y);

        // isMagicDrawToolType also accepts the gesture tool, so a gesture stroke is drawn as ink
        // and is also passed to the detector below.
        if (isMagicDrawToolType(type)) {
            mWorkspaceView.onTouchEvent(event);
        }

        // Shape recognition runs only while spotlight is enabled in settings.
        if (isSpotlightEnabledInSettings() && MagicPenGestureDetector.isMagicPenGestureTool(type)) {
            magicPenGestureDetector.onTouchEvent(event);
        }

        IMagicToolView tool = getActiveMagicToolView();
        if(tool != null) {
            tool.handleTouch(event, type);
            // Once the tool has closed, the inactivity timeout restarts; scheduleTimeout does
            // nothing while a tool is still visible.
            if(!tool.isVisible()) {
                mIncomingHandler.scheduleTimeout();
            }
        }
    }

    /**
     * Builds new parameters on each call, so a caller can change x without affecting later calls,
     * as addWindow does.
     */
    private WindowManager.LayoutParams getWindowParameter() {
        // 2104 is a platform-private window type
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                2104,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.CENTER;
        params.x = 0;
        params.y = 0;

        return params;
    }

    /**
     * Only hides the window and clears its ink. The view stays attached to the window manager and
     * mViewAdded stays true, so a later addWindow returns at once.
     */
    private void removeWindow() {
        Log.d(TAG, "removeWindow");
        hideWindow();
    }

    /**
     * Builds the view tree and the whiteboard once; the null check on mLayout makes repeat calls
     * do nothing.
     */
    private void createLayout() {
        if (mLayout != null) {
            return;
        }
        mLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                         ViewGroup.LayoutParams.MATCH_PARENT);
        // A fully transparent background, so only the ink and the spotlight appear over other
        // apps.
        mLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
        mLayout.setLayoutParams(params);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setVisibility(View.VISIBLE);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent, so the layout params are set explicitly next.
        mCanvasView = inflater.inflate(R.layout.magic_pen_view, null);

        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
        mCanvasView.setLayoutParams(params);
        mLayout.addView(mCanvasView);

        mWorkspaceView = (AcetateWorkspaceView) mCanvasView.findViewById(R.id.whiteboard_view);

        mWhiteBoard = WhiteboardFactory.createWhiteboard();

        IApplySettings apply = mWhiteBoard.getSettings().getApplySettings();
        apply.applySetting("ENABLE_HW_PENMAGIC_TOOL_SUPPORT", 1);
        apply.applySetting("ENABLE_GPU_STENCIL_TEST", 1);

        mWorkspaceView.initialize(mWhiteBoard, true, false, true);

        // Registers for the workspace-ready callback and for annotation changes; OnWorkspaceReady
        // finishes the setup later.
        mWorkspaceView.setListener(this);
        mWhiteBoard.getDocument().setDocumentChangedListener(this);

        spotlightView = (SpotlightView) mCanvasView.findViewById(R.id.spotlightView);
    }

    /**
     * Called from MSG_INIT. The window starts one screen width to the left, for example x of -1920
     * on a 1920-pixel-wide display, which places it off screen until OnWorkspaceReady reapplies
     * the default parameters.
     */
    private void addWindow() {
        Log.d(TAG, "addWindow");
        if (mViewAdded) {
            return;
        }
        createLayout();
        // showWindow runs before addView, so mVisible is already true and the layout is visible
        // when it is attached.
        showWindow();

        WindowManager.LayoutParams params = getWindowParameter();
        params.x = -mContext.getResources().getDisplayMetrics().widthPixels;

        // If addView throws, the error is logged and mViewAdded stays false, so the next MSG_INIT
        // tries again.
        try {
            mWindowManager.addView(mLayout, params);
            mViewAdded = true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to create magic pen canvas window");
        }
    }

    @Override
    public void OnWorkspaceReady() {
        Log.d(TAG, "onWorkspaceReady");

        // Posted to the main-looper handler, so page insertion and the window update run on the UI
        // thread.
        mIncomingHandler.post(new Runnable() {
            @Override
            public void run() {
                mWorkSpace = mWhiteBoard.getWorkspace();
                if (mWorkSpace == null) {
                    Log.e(TAG, "OnWorkspaceReady error - workspace is null");
                    return;
                }

                IDocumentGateway gateway = mWhiteBoard.getDocument().getDocumentGateway();
                // Creates one V1 page record with the fixed id, title and 800 by 600 size, inserts
                // it and then switches the workspace to that page.
                PageRecordHandle pageRecordHandle = CwbPageRecordHandleKt.createPageRecordHandle(RecordVersion.V1);
                pageRecordHandle.setId(WB_PAGE_ID);
                pageRecordHandle.setTitle(WB_PAGE_NAME);
                pageRecordHandle.setSize(new SizeD(WB_PAGE_WIDTH, WB_PAGE_HEIGHT));
                gateway.insertPageRecord(pageRecordHandle, false);

                mWorkSpace.switchPage(WB_PAGE_ID);
                mWorkSpace.setGridVisibility(false);
                mWorkspaceView.onWorkspaceReady(mWorkSpace);

                // The default parameters put x back to 0, which moves the window from its
                // off-screen start into view; then the 10-second inactivity timeout starts.
                WindowManager.LayoutParams params = getWindowParameter();
                mWindowManager.updateViewLayout(mLayout, params);
                mIncomingHandler.scheduleTimeout();
            }
        });
    }

    /**
     * Blocks the calling thread until the clear finishes; failures are logged and ignored. It
     * relies on mWorkSpace having been set by OnWorkspaceReady.
     */
    private void clearWorkspace() {
        Future future = mWorkSpace.clear();
        try {
            future.get();
        } catch (Exception e) {
            Log.e(TAG, "clearing workspace caused exception: " + e.getMessage());
        }
    }

    @Override
    public void OnWorkspaceResized() { }

    @Override
    public void OnWorkspaceDrewFirstFrameAfterResize() { }

    /**
     * Does nothing if the window is already visible or createLayout has not run; it does not
     * attach the layout to the window manager.
     */
    public void showWindow() {
        if (mVisible) {
            Log.w(TAG, "showWindow skip: already visible");
            return;
        }

        if (mLayout == null) {
            Log.e(TAG, "showWindow error: create window first before showing");
            return;
        }

        mVisible = true;
        mLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding also clears all ink and closes the active tool; a repeat call returns early, so the
     * clear runs once per hide.
     */
    public void hideWindow() {
        if (!mVisible) {
            Log.w(TAG, "hideWindow skip: already hidden");
            return;
        }

        mVisible = false;
        mLayout.setVisibility(View.INVISIBLE);
        clearWorkspace();
        hideTool();
    }

    /**
     * A tool counts as active only when the window is visible, spotlight is enabled, the spotlight
     * view is showing and it accepts touch; a null window gives false.
     */
    private static boolean isMagicToolActive(MagicPenCanvasWindow canvasWindow) {
        if (canvasWindow == null || !canvasWindow.isVisible()) {
            return false;
        }
        IMagicToolView tool = canvasWindow.getActiveMagicToolView();
        return tool != null && tool.isTouchEnabled();
    }

    public static boolean isMagicDrawToolType(ToolType type) {
        return ToolType.PenMagic.equals(type) ||
                MagicPenGestureDetector.isMagicPenGestureTool(type);
    }

    /**
     * Magic draw tools are always handled. Any other tool, such as a finger, is handled only while
     * a touch-enabled magic tool is showing.
     */
    public static boolean shouldHandleTouch(MagicPenCanvasWindow canvasWindow, ToolType type) {
        return isMagicDrawToolType(type) || isMagicToolActive(canvasWindow);
    }

    /**
     * Uses the same conditions as shouldHandleTouch.
     */
    public static boolean shouldConsumeTouch(MagicPenCanvasWindow canvasWindow, ToolType type) {
        return isMagicDrawToolType(type) || isMagicToolActive(canvasWindow);
    }

    private void showSpotlight(MyShape shape) {
        Log.d(TAG, "showSpotlight");
        if (spotlightView != null) {
            // Cancels the pending inactivity timeout so the window is not hidden under an open
            // spotlight; handleTouch restarts it once the tool is no longer visible.
            mIncomingHandler.cancelTimeout();
            spotlightView.show(shape, TouchListenerService.isCCBVisible());
        }
    }

    private void hideTool() {
        IMagicToolView tool = getActiveMagicToolView();
        if (tool != null) {
            tool.hide();
        }
    }

    /**
     * Spotlight is the only magic tool. This returns null when the spotlight setting is off, even
     * if the view is still showing, so hideTool and handleTouch then skip it.
     */
    private IMagicToolView getActiveMagicToolView() {
        if(isSpotlightEnabledInSettings()) {
            if(spotlightView != null && spotlightView.isVisible()) {
                return spotlightView;
            }
        }
        return null;
    }

    /**
     * Queues all deferred work on the main looper; each schedule method removes its own pending
     * message first, so at most one message of each kind waits.
     */
    private final class IncomingHandler extends Handler {

        private static final int MSG_TIMEOUT = 1;
        private static final int MSG_DOCUMENT_CHANGED = 2;
        private static final int MSG_INIT = 3;
        private static final int MSG_UPDATE_SPOTLIGHT = 4;

        private static final int INIT_DELAY_MS = 1000;
        /**
         * Delay after the last annotation change before the inks are counted.
         */
        private static final int PROCESSING_DELAY_MS = 2000;
        /**
         * Inactivity period after which MSG_TIMEOUT hides the window.
         */
        private static final int TIMEOUT_DELAY_MS = 10000;

        IncomingHandler(Looper looper) {
            super(looper);
        }

        void handleDocumentChanges() {
            Log.d(TAG, "IncomingHandler: handleDocumentChanges");

            removeMessages(MSG_TIMEOUT);
            removeMessages(MSG_DOCUMENT_CHANGED);
            // Rapid changes keep pushing the check back. For example, strokes at 0 s and 1.5 s
            // lead to a single count at 3.5 s.
            sendEmptyMessageDelayed(MSG_DOCUMENT_CHANGED, PROCESSING_DELAY_MS);
        }

        /**
         * Blocks on the workspace's future. A null future, a null list or any exception gives 0.
         */
        long getActiveInks() {
            long count = 0;
            try {
                Future<IAnnotationList> activeAnnotations = mWorkSpace.getActiveAnnotations();
                if (activeAnnotations != null) {
                    IAnnotationList activeAnnotationList = activeAnnotations.get();
                    if (activeAnnotationList == null) {
                        return 0;
                    }
                    count = activeAnnotationList.size();
                }
            } catch (Exception e) {
                Log.d(TAG, "IncomingHandler: getAnnotationCount exception: " + e.getMessage());
            }
            return count;
        }

        void scheduleTimeout() {
            // No timeout is scheduled while a magic tool is showing, so the window is not closed
            // under it.
            if (getActiveMagicToolView() != null) {
                Log.d(TAG, "IncomingHandler: skipped because tool is visible");
                return;
            }

            Log.d(TAG, "IncomingHandler: scheduleTimeout in " + TIMEOUT_DELAY_MS + "ms");
            removeMessages(MSG_TIMEOUT);
            sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_DELAY_MS);
        }

        void cancelTimeout() {
            Log.d(TAG, "IncomingHandler: cancelTimeout");
            removeMessages(MSG_TIMEOUT);
        }

        void scheduleInit() {
            Log.d(TAG, "IncomingHandler: scheduleInit in " + INIT_DELAY_MS + "ms");
            removeMessages(MSG_INIT);
            sendEmptyMessageDelayed(MSG_INIT, INIT_DELAY_MS);
        }

        void scheduleSpotlightUpdate() {
            removeMessages(MSG_UPDATE_SPOTLIGHT);
            sendEmptyMessage(MSG_UPDATE_SPOTLIGHT);
        }

        @Override
        public void handleMessage(Message msg) {
            long count;
            switch (msg.what) {
                case MSG_TIMEOUT:
                    Log.d(TAG, "IncomingHandler: MSG_TIMEOUT: close window");
                    // After 10 seconds without activity the window hides and its ink is cleared.
                    hideWindow();
                    break;

                case MSG_UPDATE_SPOTLIGHT:
                    Log.d(TAG, "IncomingHandler: MSG_UPDATE_SPOTLIGHT");
                    // The tool is looked up before the settings are refreshed, so a spotlight that
                    // opened while the setting was on is still found and can be hidden after the
                    // setting turns off.
                    IMagicToolView activeTool = getActiveMagicToolView();
                    mAdvSettings.updateEnabledSetting();

                    if(activeTool != null && !mAdvSettings.isSpotlightEnabled()) {
                        activeTool.hide();
                    }
                    break;
                case MSG_DOCUMENT_CHANGED:
                    count = getActiveInks();
                    Log.d(TAG, "IncomingHandler: MSG_DOCUMENT_CHANGED: inks count: " + count);
                    // The timeout starts only when the page has no active ink; while any ink
                    // remains, the window stays up.
                    if (count == 0) {
                        scheduleTimeout();
                    }
                    break;

                case MSG_INIT:
                    Log.d(TAG, "IncomingHandler: MSG_INIT: check enabled state");
                    // Reads the settings from the provider; apart from this, only
                    // MSG_UPDATE_SPOTLIGHT refreshes the cached flags.
                    mAdvSettings.updateEnabledSetting();
                    if (mAdvSettings.isMagicPenEnabled()) {
                        addWindow();
                    } else {
                        // Pending timeout and count checks are dropped before hiding, so neither
                        // fires after the pen is disabled.
                        removeMessages(MSG_TIMEOUT);
                        removeMessages(MSG_DOCUMENT_CHANGED);
                        removeWindow();
                    }
                    break;
            }
        }
    }

    //Observes the magic pen and spotlight advanced settings.
    private final class AdvSettingsObserver extends ContentObserver {

        private final Uri MAGIC_PEN_ENABLED_URI;
        private final Uri SPOTLIGHT_ENABLED_URI;
        /**
         * Both flags stay false until updateEnabledSetting first runs; they are volatile because
         * touch handling reads them outside the handler that writes them.
         */
        volatile boolean magicPenEnabled = false;
        volatile boolean spotlightEnabled = false;

        AdvSettingsObserver() {
            // With a null handler, onChange runs on the notifying thread; it only schedules work
            // on the main-looper handler.
            super(null);
            MAGIC_PEN_ENABLED_URI = AdvancedSettings.buildFieldUri("magic_pen_enabled");
            SPOTLIGHT_ENABLED_URI = AdvancedSettings.buildFieldUri("spotlight_enabled");
            // notifyForDescendants is true, so changes under either field URI also call onChange.
            mContext.getContentResolver().registerContentObserver(MAGIC_PEN_ENABLED_URI, true, this);
            mContext.getContentResolver().registerContentObserver(SPOTLIGHT_ENABLED_URI, true, this);
        }

        boolean isMagicPenEnabled() {
            return magicPenEnabled;
        }

        boolean isSpotlightEnabled() {
            return spotlightEnabled;
        }

        void updateEnabledSetting() {
            magicPenEnabled = AdvancedSettings.getMagicPenEnabled(mContext, false);
            spotlightEnabled = AdvancedSettings.getSpotlightEnabled(mContext, false);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The single-argument form passes a null URI, which matches neither field, so it
            // triggers nothing.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "Magic pen enabled state changed");

            // The URI picks the action: a pen setting change re-runs init after one second, and a
            // spotlight setting change is checked at once.
            if(MAGIC_PEN_ENABLED_URI.equals(uri)) {
                mIncomingHandler.scheduleInit();
            } else if(SPOTLIGHT_ENABLED_URI.equals(uri)) {
                mIncomingHandler.scheduleSpotlightUpdate();
            }
        }
    }
}

/*
 * Runs a full-screen overlay window in which the user inks over a still image of the screen, or
 * over a saved entry's background and strokes. createWindow builds the view tree, whiteboard and
 * listeners once. OnWorkspaceReady then creates the page and three background annotations: a
 * stripe image and two gradient rectangles. showWindow captures or loads the background, registers
 * the command bar and takes the mute wake lock. dismissWindow runs the reverse border and
 * annotation animations, and the close-button hide animation's end calls stopShowing, which clears
 * the workspace and rebuilds the background annotations for the next show. The close button and
 * back key go through a save dialog that exports via saveToNotebook, and existingLobbyEntryId
 * decides whether an existing entry is replaced.
 */
package com.norletor.smartink;

import android.animation.Animator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.ISMARTInputFilter;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norletor.bindings.cwbdocument.AnnotationRecordFactory;
import com.norletor.bindings.cwbdocument.AnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordFactory;
import com.norletor.bindings.cwbdocument.GradientAlphaBrush;
import com.norletor.bindings.cwbdocument.GradientType;
import com.norletor.bindings.cwbdocument.ImageParameters;
import com.norletor.bindings.cwbdocument.PageRecordHandle;
import com.norletor.bindings.cwbdocument.Pen;
import com.norletor.bindings.cwbdocument.RecordVersion;
import com.norletor.bindings.cwbdocument.RectangleParameters;
import com.norletor.bindings.cwbdocument.animation.EasingFunctionID;
import com.norletor.bindings.cwbdocument.animation.Fading;
import com.norletor.bindings.cwbdocument.animation.FlyDirection;
import com.norletor.bindings.cwbdocument.animation.FlyIn;
import com.norletor.bindings.cwbdocument.animation.FlyOut;
import com.norletor.bindings.cwbdocument.animation.ObjectAnimation;
import com.norletor.bindings.cwbdocument.animation.Repeats;
import com.norletor.bindings.cwbdocument.animation.StartEvent;
import com.norletor.bindings.smartgraphictypes.SizeD;
import com.norletor.bindings.whiteboard.BitmapBridge;
import com.norletor.bindings.whiteboard.IAnnotationList;
import com.norletor.bindings.whiteboard.IToolChanger2;
import com.norletor.bindings.whiteboard.IWhiteboard;
import com.norletor.bindings.whiteboard.IWorkspace;
import com.norletor.bindings.whiteboard.WhiteboardFactory;
import com.norletor.bindings.whiteboard.WorkspaceView;
import com.norletor.bindings.whiteboard.document.IAnnotationChangeHint;
import com.norletor.bindings.whiteboard.document.IDocumentChangedListener;
import com.norletor.bindings.whiteboard.document.IDocumentGateway;
import com.norletor.bindings.whiteboard.document.IPageMetadataChangeHint;
import com.norletor.bindings.whiteboard.document.SampleRecordGenerator;
import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.board.commonui.DialogLayout;
import com.norletor.board.commonui.VectorImageWorkaroundButton;
import com.norletor.board.commonui.prompt.presenter.NewPromptPresenter;
import com.norletor.boardtoolid.ToolID;
import com.norletor.boardtoolid.ToolType;
import com.norletor.commoncommandbar.CommonCommandBarManager;
import com.norletor.commoncommandbar.ICommonCommandBar;
import com.norletor.commoncommandbar.ICommonCommandBarListener;
import com.norletor.commoncommandbar.ICommonCommandBarPackageListener;
import com.norletor.commoncommandbar.ICommonCommandBarStateChangeListener;
import com.norletor.commoncommandbar.IPenPickerListener;
import com.norletor.commonframework.SMARTUpdateService;
import com.norletor.iq.featureflags.SMARTUserHandle;
import com.norletor.homescreen.clientapi.HomeScreenContract;
import com.norletor.sharedlobby.db.CachedEntryDirs;
import com.norletor.smartink.audio.AudioControl;
import com.norletor.smartink.fgchecker.AppDetector;
import com.norletor.smartink.freezeframe.FreezeFrameMessage;
import com.norletor.smartink.savefile.SaveFileCallback;
import com.norletor.smartink.savefile.SaveNoteWindowContainer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Acts as a ContentObserver on the advanced settings provider to track the annotation-enable
 * setting, and as the workspace view and document listener. Nearly all state here is touched from
 * main-looper posts and view callbacks.
 */
public class CanvasWindow extends ContentObserver implements WorkspaceView.Listener, IDocumentChangedListener {
    private final static String TAG = CanvasWindow.class.getSimpleName();
    /**
     * Zero means the acetate is new; a nonzero value is the lobby entry whose background and
     * strokes were loaded, and which saving replaces instead of adding a new entry.
     */
    private long existingLobbyEntryId = 0;

    private static final String KAPP_PACKAGE = "com.norletor.enw.kapp";
    private static final String KAPP_OPEN_WHITEBOARD = "com.norletor.enw.kapp.OPEN_WHITEBOARD";
    private static final String KAPP_CLOSE = "com.norletor.enw.kapp.close";
    private static final String KAPP_NEW_WHITEBOARD_PAGE = "com.norletor.enw.kapp.newWhiteboardPage";
    private final static String SAVE_CURRENT_ENTRY = "saveCurrentEntry";
    private final static String KAPP_OPEN_WHITEBOARD_LOBBY = "openWhiteboardLobby";
    /**
     * Milliseconds before showGotItToast destroys the toast if it is still showing.
     */
    private final static int GOT_IT_TOAST_DELAY = 5000;
    /**
     * Root of the whiteboard content provider; entry URIs are built as BASE_URI/entries/<id>/...,
     * with content and files/background under each entry.
     */
    private final static Uri BASE_URI = Uri.parse("content://com.norletor.enw.kapp.whiteboard");
    private final static Uri ENTRY_URI = Uri.withAppendedPath(BASE_URI, "entries");
    /**
     * Start and end colours of the gradient rectangles; only their alpha bytes feed the brush
     * opacities, 0x80 = 128 giving 128 / 255 ≈ 0.502 and 0x00 giving 0.
     */
    private final static String ACETATE_BGD_GRADIENT_COLOR_1 = "#80000000";
    private final static String ACETATE_BGD_GRADIENT_COLOR_2 = "#00ABABAB";
    private final static float ACETATE_BGD_GRADIENT_RECTANNO_OPACITY = 0.5f;
    private final static long ACETATE_BGD_GRADIENT_FLYIN_DURATION = 500;
    /**
     * The stripes fade between these two opacities: 0 when hidden, 0.01 once shown.
     */
    private final static float ACETATE_BGD_STRIPES_FADEIN_INITIAL_OPACITY = 0.0f;
    private final static float ACETATE_BGD_STRIPES_FADEIN_FINAL_OPACITY = 0.01f;
    private final static long ACETATE_BGD_STRIPES_FADEIN_DURATION = 500;
    private final static String CWB_ERASER_TIP_MOVING_TOLERANCE_KEY = "cwb_eraser_tip_moving_tolerance";
    private final static String CWB_ERASER_FIST_MOVING_TOLERANCE_KEY = "cwb_eraser_fist_moving_tolerance";
    private final static String CWB_ERASER_PALM_MOVING_TOLERANCE_KEY = "cwb_eraser_palm_moving_tolerance";
    private final static Uri ADVANCED_SETTINGS_URI = Uri.parse("content://smart.settings.advanced.AdvancedSettingsProvider");
    private final static String ENABLE_ANNOTATIONS_KEY = "Enable Annotations";
    private final static String ACETATE_SHOW_HIDE_ACTION = "norletor.intent.action.ACETATE_SHOWHIDE";
    private final static String ACETATE_SHOWHIDE_INTENT_EXTRA = "isShowing";
    private final static String ACETATE_INTENT_EXTRA_FREEZE_FRAME = "isOnFreezeFrame";
    /**
     * Milliseconds updateRectAnnoRecordAnimation waits on the gateway's update future before
     * logging and moving on.
     */
    private final static int UPDATE_ANNOTATION_RECORD_TIMEOUT = 4000;
    private final static int AUDIO_DEVICE_WAKEUP_DELAY_MS = 600;
    /**
     * Stripe image plus the left and right gradient rectangles; a page holding exactly this many
     * annotations has no user ink left.
     */
    private final static int BACKGROUND_ANNOTATION_COUNT = 3;
    private final static int FILE_ALREADY_CONVERTED_TOAST_DELAY = 5000;
    /**
     * Quiet time with no annotating input that StartSecondStageAnimationsRunnable requires before
     * it shows the close button.
     */
    private final static int SECONDSTAGE_ANIMATIONS_START_TIME_IN_MILLIS = 500;
    /**
     * Runs from 1 to 0 over 300 ms; each update sets the toolbar's left margin to value ×
     * toolbarWidth.
     */
    private final ReversingValueAnimator slideInAnimator;
    /**
     * Runs from 0 to 1 and drives acetateBorder's alpha; dismissWindow plays it in reverse to fade
     * the border out.
     */
    private final ReversingValueAnimator firstStageAnimator;
    private final int toolbarWidth = 0;
    IWhiteboard _whiteboard;
    private Animation closeButtonHideAnimator = null;
    private Animation closeButtonShowAnimator = null;
    /**
     * Checked at the end of the hide animation; stopShowing runs only while this is false, and the
     * animation start resets it.
     */
    private boolean closeButtonAnimationCancelled = false;
    /**
     * True when the window was shown without a user trigger; it switches onDocumentChanged to
     * content-modification tracking and hides the close button during its hide animation.
     */
    private boolean isViewingLobbyEntry = false;
    private boolean mIsUserTriggeredAcetate;
    private IPenPickerListener penPickerListener;
    private ICommonCommandBar commonCommandBar;
    private AudioControl audioControl;
    private UserObserver mUserObserver;
    /**
     * Set true 500 ms after startWaitTimer; guarded by this object's monitor through the
     * synchronized accessors.
     */
    private boolean waitTimerPassed = false;
    /**
     * Horizontal offset used to move the window off screen when hiding it on Casper boards.
     */
    private int casperHideWindowOffsetX = 4000;
    private NewPromptPresenter promptPresenter = null;
    /**
     * Becomes true on the first document change after the background annotations are in place,
     * while a lobby entry is shown.
     */
    private boolean isContentModified = false;
    private boolean startContentModifiedDetection = false;
    private BitmapBridge bmBridge = null;
    private Context context = null;
    /**
     * Page and page-style ids are random per instance and used for every record inserted, updated
     * or removed on the single page.
     */
    private final UUID page_id = UUID.randomUUID();
    private final UUID page_style_id = UUID.randomUUID();
    private LinearLayout overlayLayout = null;
    /**
     * Read and written only through the synchronized accessors, so every access locks this object.
     */
    private boolean isShowing = false;
    private View mCanvasView = null;
    private AcetateWorkspaceView workspaceView = null;
    private LinearLayout toolbarLayout = null;
    /**
     * Input filter service binder, used here for getScreenCapture.
     */
    private ISMARTInputFilter filter = null;
    private IWorkspace workspace = null;
    private WindowManager wm;
    SaveNoteWindowContainer saveWindow = new SaveNoteWindowContainer();
    VectorImageWorkaroundButton closeButton = null;
    private int topMargin = 0;
    private int rightMargin = 0;
    private IWindowHideShowListener hideShowListener = null;
    /**
     * Package-visible and applied as the bottom margin of the toolbar, workspace and border in
     * createWindow, so it must be set before that call; setBackgroundWithAnimation trims the same
     * number of rows off a captured screen.
     */
    int bottomMargin = 0;
    private ICommonCommandBarPackageListener mCCBPackageListener;
    /**
     * Held from showWindow until stopShowing; while held, playCameraSound and the delayed sound in
     * showWindow skip the camera sound.
     */
    private SMARTUpdateService.WakeLock mMuteAudioWakeLock;
    /**
     * Notified once the workspace is ready; destroyWindow clears it.
     */
    private ICanvasWindowCallback windowCallback = null;
    /**
     * Maps image resource ids to bitmaps for the document gateway; the stripe bitmap is stored
     * here under stripeImageResourceId.
     */
    private final ImageBackgroundLoader _imageLoader = new ImageBackgroundLoader();
    /**
     * The bitmap shown as canvas background and passed to ImportExport on save;
     * clearImageBackground recycles it.
     */
    private Bitmap backgroundBitmap;
    private boolean isAcetateOnFreezeFrame;
    private FreezeFrameMessage freezeFrameImage;
    private View acetateBorder = null;
    /**
     * Random id under which the stripe bitmap is stored; null until OnWorkspaceReady, and
     * setBackgroundImageBlendingColor parses it with UUID.fromString.
     */
    private String stripeImageResourceId = null;
    private boolean wasToolbarRegistered;
    /**
     * The last annotating event time captured.
     * The second stage animations only start when no annotating event
     * happened within the wait time.
     */
    private long lastAnnotatingTimeInMillis = 0;
    private AnnotationRecordHandle stripeImageRecord;
    private AnnotationRecordHandle gradientLeftRectAnnoRecord;
    private AnnotationRecordHandle gradientRightRectAnnoRecord;
    /**
     * Opacity the gradients currently carry, used as the start value when they fade out on
     * dismiss.
     */
    private float gradientRectAnnoRecordOpacity = 1;
    private BoardSettings boardSettings;
    /**
     * When true, dismissWindow also broadcasts KAPP_CLOSE, and the save dialog does not launch the
     * lobby for an existing entry.
     */
    private boolean transitWhiteboardOpen;
    private AppDetector appDetector;
    private AnnotationRecordFactory mAnnotationRecordFactory;
    /**
     * The last annotation id that was inserted to workspace.
     * This is the id of the second (right) gradient rectangle annotation.
     * <p>
     * Content modification detection only starts once a change to this
     * annotation has been seen, so changes made by the background
     * animations are not counted as user changes.
     */
    private String lastInsertedAnnotationId = "";
    /**
     * Defaults to true and keeps its previous value when the setting cannot be read.
     */
    private boolean inkEnabledInSettings = true;
    /**
     * While the window shows, connects the command bar overlay when this process's user becomes
     * current and disconnects it when another user takes over.
     */
    private UserObserver.UserSwitchListener userSwitchListener = new UserObserver.UserSwitchListener() {
        @Override
        public void onCurrentUserOn() {
            Log.d(TAG, "onCurrentUser On " + android.os.Process.myUserHandle());
            if (getIsShowing()) {
                Log.d(TAG, "onCurrentUser reconnect CCB");
                registerToolbar();
            }
        }

        @Override
        public void onCurrentUserOff() {
            Log.d(TAG, "onCurrentUser Off " + android.os.Process.myUserHandle());
            if (getIsShowing()) {
                Log.d(TAG, "onCurrentUser disconnect CCB");
                unRegisterToolbar();
            }
        }
    };
    private ICommonCommandBarStateChangeListener mCCBStateListener;
    private View.OnClickListener saveHandler;
    private View.OnClickListener dontSaveHandler;
    private View.OnClickListener neutralSaveHandler;
    private DialogLayout.OnCancelListener cancelListener;
    /**
     * Routes the command bar's back button to the same handling as the hardware back key.
     */
    private ICommonCommandBarListener commonCommandBarListener = event -> {
        Log.d(TAG, "onButtonStateChanged " + event.getButtonId());
        if (event.getButtonId().equals("button_id_back")) {
            handleBackEvent();
        }
    };
    private View interceptingLayout;

    /**
     * The handler goes to ContentObserver, so settings onChange callbacks are delivered on it.
     * Both animators are built here once and live as long as the object.
     */
    CanvasWindow(Handler serializer, boolean isUserTriggeredAcetate, CommonCommandBarManager ccbManager) {
        super(serializer);
        mAnnotationRecordFactory = new CwbAnnotationRecordFactory();
        commonCommandBar = ccbManager;
        mIsUserTriggeredAcetate = isUserTriggeredAcetate;


        slideInAnimator = ReversingValueAnimator.ofFloat(1.0f, 0.0f);
        slideInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slideInAnimator.setDuration(300);

        firstStageAnimator = ReversingValueAnimator.ofFloat(0.0f, 1.0f);
        firstStageAnimator.setDuration(ACETATE_BGD_GRADIENT_FLYIN_DURATION);
        // Control points (0.42, 0) and (0.58, 1) give a symmetric curve that starts and ends
        // slowly.
        PathInterpolator linearOutSlowInInterpolator = new PathInterpolator(0.42f, 0, 0.58f, 1);
        firstStageAnimator.setInterpolator(linearOutSlowInInterpolator);
        firstStageAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            // On cancel the animator is asked to end, so the border does not stay at the alpha
            // where it was interrupted.
            @Override
            public void onAnimationCancel(Animator animation) {
                firstStageAnimator.end();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The border may be null before createWindow, so updates are dropped then.
        firstStageAnimator.addUpdateListener(animation -> {
            float opacity = (Float)animation.getAnimatedValue();
            View border = acetateBorder;
            if (border == null) return;
            border.setAlpha(opacity);
        });
    }

    boolean isViewingLobbyEntry() {
        return isViewingLobbyEntry;
    }

    void setAppDetector(AppDetector appDetector) {
        this.appDetector = appDetector;
    }

    @Override
    public void OnWorkspaceDrewFirstFrameAfterResize() {
    }

    @Override
    public void OnWorkspaceResized() {
    }

    /**
     * Both branches post to the main looper, because the document can report changes from another
     * thread and the work touches view and workspace state.
     */
    @Override
    public void onDocumentChanged(UUID documentId, UUID pageId, UUID changeId, IAnnotationChangeHint annotationChangeHint, AnnotationRecordHandle annotationRecordHandle) {
        // A shown lobby entry only tracks whether the user changed anything; a user-triggered
        // acetate instead watches removals so it can close once the page is empty of ink.
        if (isViewingLobbyEntry()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!startContentModifiedDetection) {
                    // The last inserted annotation id is the id of the second gradient rectangle annotation.
                    // When the annotation id being changed equals to this value we know the background animations
                    // have been done.
                    if (lastInsertedAnnotationId != null &&
                            changeId != null &&
                            lastInsertedAnnotationId.equalsIgnoreCase(changeId.toString())) {
                        // The matching change only starts tracking; it is not itself counted as a
                        // modification, only later changes are.
                        startContentModifiedDetection = true;
                    }
                } else {
                    isContentModified = true;
                }
            });
        } else {
            // When only the background annotations remain after a removal, dismiss the window.
            if (annotationChangeHint.isRemoved()) {
                // Counts active annotations; a null future leaves count at 0, and a null list or
                // any exception ends the check without dismissing.
                new Handler(Looper.getMainLooper()).post(() -> {
                    long count = 0;
                    try {
                        Future<IAnnotationList> futureAnnotations = workspace.getActiveAnnotations();
                        if (futureAnnotations != null) {
                            IAnnotationList annotations = futureAnnotations.get();
                            if (annotations == null) return;
                            count = annotations.size();
                        }
                    } catch (Exception ex) {
                        Log.d(TAG, "getAnnotationCount exception: " + ex.getMessage());
                        return;
                    }
                    // For example, after the last stroke is erased the page holds stripe plus two
                    // gradients, 3 annotations, and the window closes; windows opened by the user
                    // stay open even when empty.
                    if (count == BACKGROUND_ANNOTATION_COUNT && !mIsUserTriggeredAcetate) {
                        checkDismissWindow();
                    }
                });
            }
        }
    }

    @Override
    public void onDocumentChanged(UUID documentId, UUID pageId, IPageMetadataChangeHint pageMetadataChangeHint, PageRecordHandle pageRecordHandle) {
    }

    /**
     * Synchronized so the check-and-set in showWindow and stopShowing sees writes from other
     * threads.
     */
    private synchronized void setIsShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }

    synchronized boolean getIsShowing() {
        return isShowing;
    }

    /**
     * Only a finger or pen going down primes the command bar cache for the touch; other actions
     * are ignored.
     */
    void updatePenColor(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            commonCommandBar.prepareCacheForTouchEvent(event);
        }
    }

    void setWindowHideShowListener(IWindowHideShowListener listener) {
        hideShowListener = listener;
    }

    /**
     * Converts screen coordinates to the workspace view's own coordinates by subtracting its left
     * and top within its parent; for raw (500, 300) and a view at (0, 40) the event becomes (500,
     * 260). The timestamp postpones the close-button animation.
     */
    void handleTouch(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        event.setLocation(x - workspaceView.getLeft(), y - workspaceView.getTop());
        workspaceView.onTouchEvent(event);
        lastAnnotatingTimeInMillis = System.currentTimeMillis();
    }

    void startTouchInputFirehoseMode() {
        workspaceView.startTouchInputFirehoseMode();
    }

    void stopTouchInputFirehoseMode() {
        workspaceView.stopTouchInputFirehoseMode();
    }

    /**
     * Passing true does not touch the toolbar, so it is only ever hidden here; the border and
     * close button follow the flag both ways.
     */
    void setNonWorkspaceViewsVisibility(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        if (!visible) toolbarLayout.setVisibility(visibility);
        acetateBorder.setVisibility(visibility);
        closeButton.setVisibility(visibility);
    }

    /**
     * The shown window omits FLAG_NOT_FOCUSABLE so it can take focus and the back key; the hidden
     * one keeps it so focus and keys go to whatever lies beneath.
     */
    private WindowManager.LayoutParams getWindowParameter(boolean isShowing) {
        int flags = isShowing ?
                WindowManager.LayoutParams.FLAG_SPLIT_TOUCH |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN :
                WindowManager.LayoutParams.FLAG_SPLIT_TOUCH |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                2102,
                flags,
                PixelFormat.TRANSLUCENT);
        // Centred at offset 0, 0; hideWindow overrides x on boards where
        // BoardDetector.isCasperBoard() is true.
        params.gravity = Gravity.CENTER;
        params.x = 0;
        params.y = 0;

        return params;
    }

    /**
     * Only the first call builds the window; later calls refresh the context, settings, listeners
     * and user observer but skip everything inside the overlayLayout check.
     */
    void createWindow(final Context ctx, ICanvasWindowCallback callback, ICommonCommandBarStateChangeListener ccbStateListener,
                      ICommonCommandBarPackageListener ccbPackageListener, UserObserver userObserver) {
        context = ctx;
        Log.d(TAG, "Canvas window creation - start");

        boardSettings = new BoardSettings(ctx);
        mCCBStateListener = ccbStateListener;
        mCCBPackageListener = ccbPackageListener;
        mUserObserver = userObserver;
        // The freeze frame helper survives repeated calls and is released in destroyWindow.
        if (freezeFrameImage == null) {
            freezeFrameImage = new FreezeFrameMessage(ctx);
        }

        if (overlayLayout == null) {
            wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            overlayLayout = new LinearLayout(ctx);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Fully transparent so whatever lies under the overlay shows through until a
            // background image is set.
            overlayLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
            overlayLayout.setLayoutParams(layoutParams);
            overlayLayout.setOrientation(LinearLayout.VERTICAL);

            // The window starts in its not-focusable form; showWindow swaps in the focusable form
            // where needed.
            WindowManager.LayoutParams windowParams = getWindowParameter(false);
            View canvasView = LayoutInflater.from(ctx).inflate(R.layout.overlay_view, null);
            mCanvasView = canvasView;
            // Needed so the view can hold focus and receive the key events handled below.
            canvasView.setFocusableInTouchMode(true);

            // Prevent back key press from propagating to other screens
            canvasView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // Consuming the back key keeps it from reaching other screens; every other key
                    // is returned unhandled.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Log.d(TAG, "Keycode Back received");
                        handleBackEvent();
                        return true;
                    }
                    return false;
                }
            });

            workspaceView = canvasView.findViewById(R.id.whiteboard_view);
            toolbarLayout = canvasView.findViewById(R.id.kapp_toolbar);
            acetateBorder = canvasView.findViewById(R.id.acetate_border);
            closeButton = canvasView.findViewById(R.id.close_button);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(displayMetrics);

            // Margins are given in dp and converted to pixels; at density 2.0 they are 36 and 300
            // px.
            topMargin = (int) (18 * displayMetrics.density);
            rightMargin = (int) (150 * displayMetrics.density);

            // With isIQEnabled() the save dialog is placed against the right edge: x = display
            // right − rightMargin − dialog width, so on a 1920 px display with 300 px margin and
            // 600 px dialog x = 1020. Without it the window just dismisses with the gradients
            // fading.
            closeButton.setOnClickListener(v -> {
                if (boardSettings.isIQEnabled()) {
                    Display display = wm.getDefaultDisplay();
                    Rect size = new Rect();
                    display.getRectSize(size);

                    int x = size.right - rightMargin - (int) ctx.getResources().getDimension(R.dimen.dialog_width);
                    // Asks to open the lobby afterwards only for an existing entry when no transit
                    // whiteboard is open.
                    showSaveNoteWindow(x, topMargin, true, existingLobbyEntryId != 0 && !transitWhiteboardOpen);
                } else {
                    dismissWindow(true);
                }
            });

            // Minus the full screen width, so on a 1920 px display the hidden window sits at x =
            // −1920, entirely left of the screen.
            casperHideWindowOffsetX = -displayMetrics.widthPixels;

            LinearLayout.MarginLayoutParams params = (LinearLayout.MarginLayoutParams) toolbarLayout.getLayoutParams();
            params.bottomMargin = bottomMargin;
            toolbarLayout.setLayoutParams(params);

            LinearLayout.MarginLayoutParams wbViews = (LinearLayout.MarginLayoutParams) workspaceView.getLayoutParams();
            wbViews.bottomMargin = bottomMargin;
            workspaceView.setLayoutParams(wbViews);

            LinearLayout.MarginLayoutParams borderParams = (LinearLayout.MarginLayoutParams) acetateBorder.getLayoutParams();
            borderParams.bottomMargin = bottomMargin;
            acetateBorder.setLayoutParams(borderParams);

            // Records stylus contact time only; returning false leaves the event for the workspace
            // view to handle.
            workspaceView.setOnTouchListener((v, event) -> {
                int t = event.getToolType(0);
                if (t == MotionEvent.TOOL_TYPE_STYLUS) {
                    lastAnnotatingTimeInMillis = System.currentTimeMillis();
                }
                return false;
            });
            interceptingLayout = canvasView.findViewById(R.id.touch_intercept_layout);
            // initializeToolbar reads mCanvasView and context, both set above.
            initializeToolbar();
            canvasView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            overlayLayout.addView(canvasView);
            // The overlay is added with toolbar, border and close button hidden; showWindow
            // reveals the border and close button.
            setNonWorkspaceViewsVisibility(false);
            overlayLayout.setVisibility(View.VISIBLE);

            wm.addView(overlayLayout, windowParams);
            // The filter must be set before a show, because addImageBackground(0) captures the
            // screen through it.
            filter = ISMARTInputFilter.Stub.asInterface((IBinder) ctx.getSystemService("SMARTInputFilter"));
            windowCallback = callback;
            // The whiteboard is created before initCWBEraserTolerances, which applies settings to
            // it; registering this object as listener lets OnWorkspaceReady run later.
            _whiteboard = WhiteboardFactory.createWhiteboard();
            workspaceView.initialize(_whiteboard, true, false);
            workspaceView.setListener(this);
            initCWBEraserTolerances();

            View dialogBackground = canvasView.findViewById(R.id.close_dialog_background);
            saveWindow.createWindow(ctx, dialogBackground);
            initializeSlideAnimator();
            initializeCloseButtonAnimator(ctx);
            audioControl = AudioControl.getInstance(ctx);

            // Without the update service the mute wake lock stays null and the camera sound is
            // never suppressed.
            SMARTUpdateService updateService = SMARTUpdateService.create(ctx.getApplicationContext());
            if (updateService != null) {
                mMuteAudioWakeLock = updateService.newWakeLock(512, TAG);
            }

            // Descendant notifications are on, so a change to any per-key URI under the settings
            // root reaches onChange.
            ctx.getContentResolver().registerContentObserver(
                    ADVANCED_SETTINGS_URI,
                    true,
                    this);
            // Reads the annotation-enable setting once now; onChange keeps it current afterwards.
            retrieveInkEnabledSetting();
            Log.d(TAG, "Canvas window creation - end");
        }
    }

    /**
     * Undoes the observer registration and freeze-frame setup from createWindow; the window itself
     * stays attached.
     */
    void destroyWindow(Context ctx) {
        ctx.getContentResolver().unregisterContentObserver(this);
        // A workspace that gets ready after this no longer starts the destroyed service's parts.
        windowCallback = null;
        if (freezeFrameImage != null) {
            freezeFrameImage.cleanup(ctx);
        }
    }

    /**
     * The hide animation's end is where a dismiss finishes: it hides the button and calls
     * stopShowing.
     */
    private void initializeCloseButtonAnimator(Context ctx) {
        closeButtonHideAnimator = AnimationUtils.loadAnimation(ctx, R.anim.close_button_hide);
        closeButtonHideAnimator.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                closeButtonAnimationCancelled = false;
                // A shown lobby entry keeps the button invisible at alpha 0 while the animation
                // runs; otherwise the button is made fully visible so the hide animation has
                // something to fade.
                if (isViewingLobbyEntry) {
                    closeButton.setAlpha(0f);
                } else {
                    closeButton.setAlpha(1f);
                    closeButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!closeButtonAnimationCancelled) {
                    closeButton.setVisibility(View.INVISIBLE);
                    stopShowing();
                }
            }
        });

        // The show animation forces the button visible at full alpha when it starts, whatever
        // state it was left in.
        closeButtonShowAnimator = AnimationUtils.loadAnimation(ctx, R.anim.close_button_show);
        closeButtonShowAnimator.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                closeButton.setAlpha(1f);
                closeButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    /**
     * Clearing listeners first means calling this again still leaves exactly one listener of each
     * kind.
     */
    private void initializeSlideAnimator() {
        slideInAnimator.removeAllListeners();
        slideInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                slideInAnimator.end();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        slideInAnimator.removeAllUpdateListeners();
        // Only the left margin moves; the bottom margin set in createWindow is kept.
        slideInAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            LinearLayout.MarginLayoutParams toolbarLayoutParams =
                    (LinearLayout.MarginLayoutParams) toolbarLayout.getLayoutParams();
            toolbarLayoutParams.setMargins(
                    (int) (value * toolbarWidth),
                    0,
                    0,
                    toolbarLayoutParams.bottomMargin);
            toolbarLayout.setLayoutParams(toolbarLayoutParams);
        });
    }

    /**
     * Posted to the main looper because the whiteboard may report readiness from another thread
     * and the steps below touch views and the document.
     */
    @Override
    public void OnWorkspaceReady() {
        new Handler(Looper.getMainLooper()).post(() -> {
            workspace = _whiteboard.getWorkspace();
            // A null workspace stops setup here, so no page, pen picker or background annotations
            // are created.
            if (workspace == null) {
                Log.e(TAG, "OnWorkspaceReady error - workspace is null");
                return;
            }

            // The image loader must be on the gateway before the stripe image annotation is
            // inserted, so its resource id can be resolved to the bitmap.
            IDocumentGateway gateway = _whiteboard.getDocument().getDocumentGateway();
            gateway.setImageLoadingListener(_imageLoader);
            gateway.insertPageStyleRecord(SampleRecordGenerator.createPageStyleRecord(page_style_id.toString(), null));

            // The page record names page_style_id, which the preceding call inserted; switchPage
            // then makes this page current.
            gateway.insertPageRecord(SampleRecordGenerator.createPageRecord(page_id.toString(), "page_1", page_style_id.toString()), false);
            workspace.switchPage(page_id);

            workspace.setGridVisibility(false);
            initPenPicker(workspaceView.getContext());
            // Null after destroyWindow, so a workspace that becomes ready late does not notify the
            // caller.
            if (windowCallback != null) {
                windowCallback.onCanvasWindowReady();
            }

            // The stripe bitmap is registered before initWorkspace because building the stripe
            // annotation parses stripeImageResourceId, which is null until this point.
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.stripes_45deg_100opacity);
            stripeImageResourceId = UUID.randomUUID().toString();
            _imageLoader.put(stripeImageResourceId, bmp);
            workspaceView.onWorkspaceReady(workspace);
            initWorkspace(workspaceView);
        });
    }

    /**
     * Sizes the background annotations from the view's current width and height, with the stripes
     * at their final 0.01 opacity.
     */
    private void initWorkspace(AcetateWorkspaceView workSpaceView) {
        // Recreates the background stripe and gradient annotations.
        setBackgroundImageBlendingColor(workSpaceView.getWidth(), workSpaceView.getHeight(),true);
    }

    /**
     * Copies bmp1 into a new bitmap of its size and config and draws bmp2 over it at alpha 8 of
     * 255; both inputs are recycled, so callers must not use them afterwards.
     */
    private Bitmap mergeTwoBitmaps(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(makeTransparent(bmp2, 8), 0, 0, null);
        bmp1.recycle();
        bmp2.recycle();
        return bmOverlay;
    }

    /**
     * Returns a new ARGB_8888 copy of src drawn with the given paint alpha, 0 to 255; src itself
     * is left as it is.
     */
    public Bitmap makeTransparent(Bitmap src, int alpha) {
        Bitmap transBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transBitmap);
        // Clears the new bitmap to fully transparent before src is drawn over it.
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(src, 0, 0, paint);
        return transBitmap;
    }

    /**
     * Bridges the command bar's pen picker to the workspace's tool changer; the callbacks read
     * workspace when they run, so they act on the current workspace.
     */
    private void initPenPicker(Context ctx) {
        penPickerListener = new IPenPickerListener() {
            // First sets the default thickness override for the pen tool type, then copies each
            // tool's UI properties across.
            @Override
            public void onToolsInit(Map<ToolID, PenProperties> uiPenProperties, int defaultPenThickness) {
                IToolChanger2 toolChanger = workspace.getToolChanger2();
                toolChanger.setHardwarePenToolDataOverride(ToolType.Pen, defaultPenThickness);
                for (Map.Entry<ToolID, PenProperties> it : uiPenProperties.entrySet()) {
                    PenProperties uiProps = it.getValue();
                    toolChanger.setHardwareToolProperties(it.getKey(), uiProps);
                }
            }

            @Override
            public void onToolChanged(ToolID toolId, PenProperties uiPenProperties) {
                IToolChanger2 toolChanger = workspace.getToolChanger2();
                toolChanger.setHardwareToolProperties(toolId, uiPenProperties);
            }

            @Override
            public void onToolReset(ToolID toolId) {
                IToolChanger2 toolChanger = workspace.getToolChanger2();
                toolChanger.clearHardwareToolProperties(toolId);
            }
        };

        // All three listeners are registered as persistent with the command bar; this runs on each
        // OnWorkspaceReady.
        commonCommandBar.registerPersistent(ctx, mCCBStateListener);
        commonCommandBar.registerPersistent(ctx, penPickerListener);
        commonCommandBar.registerPersistent(ctx, mCCBPackageListener);
    }

    /**
     * Reads the value column of the first row; returns null when there is no cursor, no row, no
     * such column or a SQL NULL, and the finally block closes the cursor on every path.
     */
    private String getAdvancedSettingAsString(Uri settingsUri) {
        String result = null;

        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(settingsUri, null, null, null, null);

            if (cursor == null) return null;
            if (!cursor.moveToFirst()) return null;

            int columnId = cursor.getColumnIndex("value");
            if (columnId < 0) return null;
            if (cursor.isNull(columnId)) return null;

            result = cursor.getString(columnId);
        } finally {
            if (cursor != null) cursor.close();
        }

        return result;
    }

    /**
     * Looks up ADVANCED_SETTINGS_URI/<settingName>. A value that is not a decimal integer makes
     * Integer.valueOf throw NumberFormatException, which is not caught here.
     */
    private Integer getAdvancedSettingAsInteger(String settingName) {
        Uri baseUri = ADVANCED_SETTINGS_URI;
        Uri settingUri = baseUri.buildUpon().appendPath(settingName).build();

        String value = getAdvancedSettingAsString(settingUri);
        return value != null ? Integer.valueOf(value) : null;
    }

    /**
     * Any case of "true" gives true, any other stored text gives false, and a missing value gives
     * null so callers keep their current setting.
     */
    private Boolean getAdvancedSettingAsBoolean(Uri settingsUri) {
        Boolean result = null;

        String value = getAdvancedSettingAsString(settingsUri);
        if (value != null) {
            result = value.toLowerCase().equals("true");
        }
        return result;
    }

    /**
     * key names the advanced setting to read; tolerance names the whiteboard setting it is applied
     * to.
     */
    private void setCWBToleranceIfSpecified(String key, String tolerance)
    {
        Log.d(TAG, "Querying: " + key);
        Integer value = getAdvancedSettingAsInteger(key);
        // An unset key leaves the whiteboard's own tolerance untouched.
        if (null == value) {
            Log.d(TAG, "Setting: " + key + " unspecified.  Not setting.");
        } else {
            Log.d(TAG, "Setting CWB tolerance: " + tolerance + " to " + value);
            _whiteboard.getSettings().getApplySettings().applySetting(tolerance, value.intValue());
        }
    }

    /**
     * Runs once in createWindow, right after the whiteboard exists, for the tip, fist and palm
     * eraser tolerances.
     */
    private void initCWBEraserTolerances() {
        Log.d(TAG, "Initializing CWB eraser tolerances.");
        setCWBToleranceIfSpecified(CWB_ERASER_TIP_MOVING_TOLERANCE_KEY, "ERASER_TIP_MOVING_TOLERANCE");
        setCWBToleranceIfSpecified(CWB_ERASER_FIST_MOVING_TOLERANCE_KEY, "ERASER_FIST_MOVING_TOLERANCE");
        setCWBToleranceIfSpecified(CWB_ERASER_PALM_MOVING_TOLERANCE_KEY, "ERASER_PALM_MOVING_TOLERANCE");
    }

    /**
     * Crops the given pixel counts from each edge; for a 1920×1080 source with bottom = 100 the
     * result is 1920×980 from the top. On success the source is recycled; on any rejected or
     * failed trim the source itself is returned unrecycled, so callers compare identity.
     */
    private Bitmap trimImageByMargin(Bitmap source, int left, int top, int right, int bottom) {
        Bitmap bitmap;

        // Negative margins are refused and the source is returned.
        if (left < 0 || top < 0 || right < 0 || bottom < 0) {
            Log.d(TAG, "error, trim amount < 0");
            return source;
        }

        // if margin > image size, ignore the margin
        if (source.getHeight() <= (top + bottom) || source.getWidth() <= (left + right)) {
            Log.d(TAG, "error, trim image error");
            return source;
        }

        try {
            // The new width and height are the source size minus both opposite margins, which the
            // check above keeps positive.
            bitmap = Bitmap.createBitmap(source, left, top,
                    source.getWidth() - right - left,
                    source.getHeight() - bottom - top);

        } catch (Exception e) {
            // got exception, return source image
            Log.d(TAG, e.getMessage());
            return source;
        }

        source.recycle();
        return bitmap;
    }

    private void hideSecondStageAnimationWindows() {
        closeButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Used for both a screen capture and a freeze-frame image. The wait timer is started before
     * the null check, so it runs even when no image arrived.
     */
    private void setBackgroundWithAnimation(Bitmap bmp) {
        Log.d(TAG, "Getting screen shot from system service.");
        startWaitTimer();
        backgroundBitmap = bmp;

        if (backgroundBitmap == null) {
            Log.e(TAG, "screen shot returned is null.");
            return;
        }

        Log.d(TAG, "Done Getting screen shot from system service.");

        // Trim the bottom margin off the screenshot
        int trimMargin = bottomMargin;
        // Cuts the bottomMargin rows off the capture so the image lines up with the workspace,
        // which has the same bottom margin.
        if (trimMargin > 0) {
            Bitmap trimmedBitmap = trimImageByMargin(backgroundBitmap, 0, 0, 0, trimMargin);

            // Only recycle the original bitmap when trimming produced a new one.
            if (trimmedBitmap != backgroundBitmap) {
                backgroundBitmap.recycle();
                backgroundBitmap = trimmedBitmap;
            }
        }

        setBackgroundImage(backgroundBitmap);
    }

    /**
     * An id of 0 captures the current screen; any other id loads that lobby entry's stored
     * background. The id is kept for saving, and the old background is cleared first, so a failed
     * load leaves the canvas without a background.
     */
    void addImageBackground(long id) {
        existingLobbyEntryId = id;
        clearImageBackground();

        // get screenshot from system service
        if (id == 0) {
            try {
                int displayId = 0;
                // Display 0 is captured; an exception here is only logged.
                backgroundBitmap = filter.getScreenCapture(displayId);
                setBackgroundWithAnimation(backgroundBitmap);
            } catch (Exception e) {
                Log.d(TAG, "getScreenCapture exception: " + e.getMessage());
            }
        } else {
            try {
                // For id 42 this gives BASE_URI/entries/42/files/background; a loaded background
                // goes straight to the canvas with no bottom trim and no wait timer.
                Uri backgroundUri = BASE_URI.buildUpon()
                        .appendPath("entries")
                        .build()
                        .buildUpon()
                        .appendPath(Long.toString(id))
                        .appendPath("files")
                        .appendPath("background")
                        .build();
                InputStream stream = context.getContentResolver().openInputStream(backgroundUri);
                backgroundBitmap = BitmapFactory.decodeStream(stream);

                if (stream != null) stream.close();
                setBackgroundImage(backgroundBitmap);
            } catch (Exception ex) {
                Log.d(TAG, "getBackgroundBitmap exception: " + ex.getMessage()
                        + " lobbyEntryId: " + id);
            }
        }
    }

    /**
     * Imports the stored strokes of lobby entry BASE_URI/entries/<id>/content into the page; the
     * id is kept for saving. An IOException is logged and leaves the page as it was.
     */
    void addStrokeContent(long lobbyEntryId) {
        existingLobbyEntryId = lobbyEntryId;
        Uri uri = BASE_URI.buildUpon().appendPath("entries").build();
        Uri entryUri = uri.buildUpon().appendPath(Long.toString(lobbyEntryId)).build();
        Uri contentUri = entryUri.buildUpon().appendPath("content").build();

        try (InputStream stream = context.getContentResolver().openInputStream(contentUri)) {
            // The read buffer holds 64 × 1024 − 1 = 65535 bytes.
            byte[] buffer = new byte[64 * 1024 - 1];
            int readBytes = stream.read(buffer);

            while (readBytes != -1) {
                int amount = ImportExport.importToWhiteboard(buffer, _whiteboard, page_id);
                Log.d(TAG, "Number of annotations imported: " + amount);
                stream.close();
                return;
            }
        } catch (IOException ex) {
            Log.d(TAG, "addStrokeContent exception: " + ex.getMessage()
                    + " for lobbyEntryId: " + lobbyEntryId);
        }
    }

    /**
     * A null bitmap leaves the current background in place. Any earlier bridge is freed first, so
     * only one bridge is held at a time.
     */
    private void setBackgroundImage(Bitmap bmp) {
        if (bmp == null) return;
        Log.d(TAG, "Setting background image, size is: " + bmp.getWidth() + ", " + bmp.getHeight());

        freeBitmapBridge();
        bmBridge = new BitmapBridge(bmp);
        _whiteboard.getWorkspace().setCanvasBackgroundImage(bmBridge);
    }

    /**
     * Dropping the reference after freeing means a second call does nothing.
     */
    private void freeBitmapBridge() {
        if (null != bmBridge) {
            bmBridge.freeBitmap();
            bmBridge = null;
        }
    }

    /**
     * The workspace is told to drop the background before the bridge that backs it is freed.
     */
    private void clearImageBackground() {
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        _whiteboard.getWorkspace().setCanvasBackgroundImage(null);

        freeBitmapBridge();
    }

    /**
     * Replaces the three background annotations with new ones of the given size.
     * animationFinialOpacity true gives stripes at 0.01 for an already-shown state; false gives 0
     * so a fade-in can start from nothing.
     */
    private void setBackgroundImageBlendingColor(int width, int height, boolean animationFinialOpacity) {
        // Removes and releases the previous records first, so repeated calls never stack extra
        // backgrounds on the page.
        cleanUpBackgroundAnimationRecord();
        stripeImageRecord = mAnnotationRecordFactory.createImageAnnotationRecord(RecordVersion.V1, new ImageParameters(UUID.fromString(stripeImageResourceId), new SizeD(width, height)));
        if (animationFinialOpacity) {
            stripeImageRecord.setOpacity(ACETATE_BGD_STRIPES_FADEIN_FINAL_OPACITY);
        } else {
            stripeImageRecord.setOpacity(ACETATE_BGD_STRIPES_FADEIN_INITIAL_OPACITY);
        }
        int color1 = Color.parseColor(ACETATE_BGD_GRADIENT_COLOR_1);
        int color2 = Color.parseColor(ACETATE_BGD_GRADIENT_COLOR_2);
        gradientLeftRectAnnoRecord = createGradientRectangleAnnotationRecord(false, color1, color2, width, height);
        gradientRightRectAnnoRecord = createGradientRectangleAnnotationRecord(true, color1, color2, width, height);

        // A zero handle means the record was not created, and then the id that onDocumentChanged
        // waits for is not updated.
        if (gradientRightRectAnnoRecord.getHandle() != 0) {
            lastInsertedAnnotationId = gradientRightRectAnnoRecord.getId().toString();
        }

        // The right gradient is inserted last, so its change is the last of the three that
        // onDocumentChanged sees before it starts counting user changes.
        insertImageAnnotationRecord(stripeImageRecord);
        insertRectangleAnnotationRecord(gradientLeftRectAnnoRecord);
        insertRectangleAnnotationRecord(gradientRightRectAnnoRecord);
    }

    /**
     * Removes the record by id from the single page this window uses.
     */
    private void removeAnnotation(AnnotationRecordHandle annotationRecord) {
        IDocumentGateway gateway = _whiteboard.getDocument().getDocumentGateway();
        gateway.removeAnnotationRecord(annotationRecord.getId(), page_id, false);
    }

    /**
     * Each record is removed from the page, released and nulled, so the method is safe to repeat
     * and later code sees null.
     */
    private void cleanUpBackgroundAnimationRecord() {
        if (stripeImageRecord != null) {
            removeAnnotation(stripeImageRecord);
            stripeImageRecord.release();
            stripeImageRecord = null;
        }

        if (gradientLeftRectAnnoRecord != null) {
            removeAnnotation(gradientLeftRectAnnoRecord);
            gradientLeftRectAnnoRecord.release();
            gradientLeftRectAnnoRecord = null;
        }

        if (gradientRightRectAnnoRecord != null) {
            removeAnnotation(gradientRightRectAnnoRecord);
            gradientRightRectAnnoRecord.release();
            gradientRightRectAnnoRecord = null;
        }
    }

    /**
     * The second stage is only the animated appearance of the close button.
     */
    private void start2ndStageAnimation() {
        showCloseButton(true);
    }

    /**
     * Waits for a quiet period of the given length since lastAnnotatingTimeInMillis, reposting
     * itself until it has passed.
     */
    private class StartSecondStageAnimationsRunnable implements Runnable {
        private final long _startAnimationsTimeoutMillis;

        StartSecondStageAnimationsRunnable(long startAnimationsTimeoutInMillis) {
            _startAnimationsTimeoutMillis = startAnimationsTimeoutInMillis;
        }

        @Override
        public void run() {
            // With a 500 ms timeout and the last stroke 200 ms ago, timeDiff is 200 and the
            // runnable reposts itself for 300 ms; input in between pushes it back again.
            long currTime = System.currentTimeMillis();
            long timeDiff = currTime - lastAnnotatingTimeInMillis;

            if (timeDiff >= _startAnimationsTimeoutMillis) {
                start2ndStageAnimation();
            } else {
                long tick = _startAnimationsTimeoutMillis - timeDiff;
                Handler hd = new Handler(context.getMainLooper());
                hd.postDelayed(this, tick);
            }
        }
    }

    /**
     * Back is ignored while the save dialog is already open, so repeated presses do not stack
     * dialogs.
     */
    private void handleBackEvent() {
        if (saveWindow.isShowing()) return;
        doBackEvent(true);
    }

    /**
     * Without isIQEnabled() the window simply closes with a fade.
     */
    void doBackEvent(boolean showNeutral) {
        if (boardSettings.isIQEnabled()) {
            // An entry opened from the whiteboard lobby is saved without prompting
            if (existingLobbyEntryId > 0) {
                // A positive entry id saves over the existing entry and closes without asking.
                saveToNotebook();
                dismissWindow(true);
            } else {
                // The dialog sits 10 px from the left at the top margin.
                showSaveNoteWindow(10, topMargin, showNeutral,
                        existingLobbyEntryId != 0 && !transitWhiteboardOpen);
            }
        } else {
            dismissWindow(true);
        }
    }

    /**
     * The prompt presenter watches ink connection state; the command bar is made visible with the
     * light theme and a pen button.
     */
    private void initializeToolbar() {
        FrameLayout prompt = mCanvasView.findViewById(R.id.prompt_container);

        InkConnectionStateManager mConnectivityMonitor = new InkConnectionStateManager();
        promptPresenter = new NewPromptPresenter(prompt, mConnectivityMonitor);
        promptPresenter.initialize(context);

        commonCommandBar.setBarVisibility(true);
        commonCommandBar.setTheme("CCBThemeLight");
        commonCommandBar.addButton("button_pen_tool");
    }

    /**
     * Asks the receiver to open the whiteboard lobby and not save its current entry.
     */
    private void launchWhiteboardAndShowLobby() {
        Intent intent = new Intent(KAPP_OPEN_WHITEBOARD);
        intent.putExtra(SAVE_CURRENT_ENTRY, false);
        intent.putExtra(KAPP_OPEN_WHITEBOARD_LOBBY, true);
        Log.d("SMART Ink", "Sending broadcast to kapp.");
        context.sendBroadcast(intent);
    }

    private void launchWhiteboardAndAddWhiteboardPage() {
        Intent intent = new Intent();
        intent.setAction(KAPP_NEW_WHITEBOARD_PAGE);
        Log.d(TAG, "Sending new whiteboard page broadcast to kapp.");
        context.sendBroadcast(intent);
    }

    /**
     * Empties the command manager's undo/redo stack as well as the workspace.
     */
    public void clearWorkspace() {
        workspace.clear();
        _whiteboard.getDocument().getCommandManager().clearUndoRedoStack();
    }

    /**
     * Nothing is registered without a command bar; the overlay receives this window's command bar
     * and pen picker listeners and the touch-intercept layout.
     */
    private void registerToolbarHelper() {
        if (commonCommandBar == null) return;
        commonCommandBar.registerOverlay(context, commonCommandBarListener, penPickerListener, interceptingLayout);
    }

    private void unRegisterToolbarHelper() {
        if (commonCommandBar == null) return;
        commonCommandBar.unregisterOverlay();
    }

    private void registerToolbar() {
        registerToolbarHelper();
        wasToolbarRegistered = true;
    }

    private void unRegisterToolbar() {
        unRegisterToolbarHelper();
        wasToolbarRegistered = false;
    }

    /**
     * Only windows opened by the user toggle the global acetate button; others leave it as it is.
     */
    public void changeCcbAcetateButtonVisibility(boolean isVisible) {
        if (mIsUserTriggeredAcetate) {
            commonCommandBar.setButtonVisibility("button_acetate_global", isVisible);
        }
    }

    /**
     * Returns false when already showing or when createWindow has not built the overlay.
     * User-triggered shows get a fresh background here; other shows load none.
     */
    boolean showWindow(boolean isUserTriggeredShow, boolean hasFreezeFrame) {
        if (getIsShowing()) return false;

        // Set first, so a second call that arrives while this one runs returns false.
        setIsShowing(true);
        changeCcbAcetateButtonVisibility(false);
        isAcetateOnFreezeFrame = hasFreezeFrame;

        // A show not triggered by the user is treated as viewing a lobby entry, and modification
        // tracking starts over.
        isViewingLobbyEntry = !isUserTriggeredShow;
        isContentModified = false;
        startContentModifiedDetection = false;
        // The document listener is attached only while showing; stopShowing detaches it.
        _whiteboard.getDocument().setDocumentChangedListener(this);
        // Any dialog left from a previous session is removed before the new one starts.
        saveWindow.destroyWindow();

        if (overlayLayout == null) {
            Log.d(TAG, "Error, create window first before showing.");
            return false;
        }

        if (isUserTriggeredShow) {
            boolean playSilence = BoardDetector.isBSq(context);
            if (playSilence) {
                audioControl.playSilence();
                // Give the audio device time to wake up before playing the camera sound. The mute
                // lock is read now: this show takes it below.
                if (mMuteAudioWakeLock == null || !mMuteAudioWakeLock.isHeld()) {
                    new Handler(context.getMainLooper()).postDelayed(audioControl::playCameraSound, AUDIO_DEVICE_WAKEUP_DELAY_MS);
                }
            } else {
                playCameraSound();
            }

            // The freeze-frame image is used only when a foreground app detector was set and a
            // freeze frame exists; otherwise the live screen is captured.
            boolean fgCheckerEnabled = appDetector != null;
            if (fgCheckerEnabled && hasFreezeFrame) {
                // The freeze frame image is delivered to setBackgroundWithAnimation
                freezeFrameImage.getFreezeFrameImage(this::setBackgroundWithAnimation);
                // Set lobby entry id as 0 for freeze frame acetates, for saving to notebook/entry as new entry
                existingLobbyEntryId = 0;
            } else {
                addImageBackground(0);
            }
        }

        // On these boards the window stays attached and moves: the focusable params put x back to
        // 0 from the offset hideWindow used, and a show broadcast follows.
        if (BoardDetector.isCasperBoard()) {
            WindowManager.LayoutParams windowParams = getWindowParameter(true);
            wm.updateViewLayout(overlayLayout, windowParams);
            sendShowNotification(hasFreezeFrame);
        } else {
            /* everybody else just make it visible */
            overlayLayout.setVisibility(View.VISIBLE);
        }

        if (hideShowListener != null) {
            hideShowListener.onShowCanvasWindow();
        }

        // The command bar, user-switch subscription and mute wake lock taken here are all given
        // back in stopShowing.
        registerToolbar();
        mUserObserver.subscribe(userSwitchListener);
        if (mMuteAudioWakeLock != null) {
            mMuteAudioWakeLock.setHeldState(true);
        }
        // The border and close button appear at once without animation.
        showAcetateBorder();
        showCloseButton(false);
        return true;
    }

    /**
     * The camera sound is skipped while the mute wake lock is held.
     */
    private void playCameraSound() {
        if (mMuteAudioWakeLock == null || !mMuteAudioWakeLock.isHeld()) {
            audioControl.playCameraSound();
        }
    }

    /**
     * Builds the show/hide broadcast with the showing flag as an extra.
     */
    private Intent getShowHideIntent(boolean isShow) {
        Intent intent = new Intent(ACETATE_SHOW_HIDE_ACTION);
        intent.putExtra(ACETATE_SHOWHIDE_INTENT_EXTRA, isShow);
        return intent;
    }

    /**
     * Broadcast to all users so every user's listeners learn that the acetate is hidden.
     */
    private void sendHideNotification() {
        Intent intent = getShowHideIntent(false);
        // Send it for all users
        context.sendBroadcastAsUser(intent, SMARTUserHandle.ALL);
    }

    /**
     * Also carries whether the acetate sits on a freeze frame.
     */
    private void sendShowNotification(boolean hasFreezeFrame) {
        Intent intent = getShowHideIntent(true);
        intent.putExtra(ACETATE_INTENT_EXTRA_FREEZE_FRAME, hasFreezeFrame);
        context.sendBroadcastAsUser(intent, SMARTUserHandle.ALL);
    }

    /**
     * The runnable first runs after 500 ms and then reposts itself until 500 ms have passed with
     * no annotating input.
     */
    private void startToolbarSlideInTimer() {
        Handler hd = new Handler(context.getMainLooper());
        hd.postDelayed(new StartSecondStageAnimationsRunnable(SECONDSTAGE_ANIMATIONS_START_TIME_IN_MILLIS), SECONDSTAGE_ANIMATIONS_START_TIME_IN_MILLIS);
    }

    /**
     * Each animated object is null-checked, so this also runs before createWindow has built them.
     */
    private void cancelAllAnimaitons() {
        if (closeButton != null) {
            closeButton.clearAnimation();
        }

        if (slideInAnimator != null) {
            slideInAnimator.cancel();
        }

        if (firstStageAnimator != null) {
            firstStageAnimator.cancel();
        }
    }

    /**
     * Hides the window without resetting any state. The acetate button comes back only when
     * annotations are enabled in settings.
     */
    void hideWindow() {

        if (isInkEnabledInSettings()) changeCcbAcetateButtonVisibility(true);

        // On these boards the window moves off screen to casperHideWindowOffsetX and becomes not
        // focusable, instead of being made invisible.
        if (BoardDetector.isCasperBoard()) {
            WindowManager.LayoutParams windowParams = getWindowParameter(false);
            windowParams.x = casperHideWindowOffsetX;
            wm.updateViewLayout(overlayLayout, windowParams);
            sendHideNotification();
        } else {
            /* everybody else just make it invisible */
            overlayLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The teardown runs only once per show; the wake lock release and flag resets below run on
     * every call.
     */
    void stopShowing() {
        if (getIsShowing()) {
            setIsShowing(false);
            // The listener is removed before the workspace is cleared and rebuilt, so those
            // removals and inserts cannot reach onDocumentChanged and trigger another dismiss.
            _whiteboard.getDocument().setDocumentChangedListener(null);
            hideWindow();
            // Clearing removes the user's ink, and initWorkspace then puts fresh background
            // annotations back for the next show.
            clearWorkspace();
            initWorkspace(workspaceView);

            if (saveWindow != null) {
                saveWindow.destroyWindow();
            }

            cancelAllAnimaitons();

            if (promptPresenter != null && promptPresenter.isVisible()) {
                promptPresenter.setVisibility(false);
            }

            if (hideShowListener != null) {
                hideShowListener.onHideCanvasWindow();
            }

            unRegisterToolbar();
            mUserObserver.unsubscribe(userSwitchListener);
        }

        // Released even when the window was not showing, so the camera sound is heard again on the
        // next show.
        if (mMuteAudioWakeLock != null) {
            mMuteAudioWakeLock.setHeldState(false);
        }
        isViewingLobbyEntry = false;
        isContentModified = false;
        startContentModifiedDetection = false;
    }

    /**
     * Dismisses the window unless it shows an existing lobby entry.
     */
    private void checkDismissWindow() {
        if (existingLobbyEntryId == 0) {
            dismissWindow(false);
        }
    }

    /**
     * When showing, plays the border fade, the gradient and stripe exit and the close-button hide;
     * the hide animation's end then calls stopShowing. fadeOutRectangle true fades the gradients,
     * false flies them out left and right.
     */
    private void dismissWindow(boolean fadeOutRectangle) {
        if (getIsShowing()) {
            startFirstStageAnimation(true /* isReverse */, fadeOutRectangle);
            showCloseWindowAnimation();
        }
        // Sent whether or not the window was showing.
        if (transitWhiteboardOpen) context.sendBroadcast(new Intent(KAPP_CLOSE));
    }

    /**
     * Closing is finished by the close button's hide animation listener.
     */
    private void showCloseWindowAnimation() {
        hideCloseButton(true);
    }

    /**
     * The toast closes through its own callback or, failing that, after GOT_IT_TOAST_DELAY ms.
     */
    void showGotItToast() {
        saveWindow.showGotItToast(context, bottomMargin, R.string.old_acetate_to_notebook_message, () -> saveWindow.destroyWindow());
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if (saveWindow.isShowing()) saveWindow.destroyWindow();
        }, GOT_IT_TOAST_DELAY);
    }

    /**
     * Same as showGotItToast with the already-converted message and its own delay.
     */
    void showFileAlreadyConvertedToast() {
        saveWindow.showGotItToast(context, bottomMargin, R.string.whiteboard_already_converted_msg, () -> saveWindow.destroyWindow());
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if (saveWindow.isShowing()) saveWindow.destroyWindow();
        }, FILE_ALREADY_CONVERTED_TOAST_DELAY);
    }

    /**
     * Centres the dialog and shifts it left by the toolbar width; on a 1920×1080 screen with a
     * 600×400 dialog, x = 960 − 300 − toolbar width and y = 540 − 200 = 340. Without isIQEnabled()
     * the window stops at once, with no animation.
     */
    void showSaveNoteWindowAppSwitch() {
        if (boardSettings.isIQEnabled()) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Rect size = new Rect();
            display.getRectSize(size);

            int x = size.centerX() - ((int) context.getResources().getDimension(R.dimen.dialog_width) / 2);
            int y = size.centerY() - ((int) context.getResources().getDimension(R.dimen.dialog_height) / 2);
            showSaveNoteWindow(x - (int) context.getResources().getDimension(R.dimen.toolbar_width), y, false);
        } else {
            stopShowing();
        }
    }

    /**
     * Shortcut that never launches the lobby afterwards.
     */
    private void showSaveNoteWindow(int x, int y, boolean showNeutralText) {
        showSaveNoteWindow(x, y, showNeutralText, false);
    }

    /**
     * Does nothing while a dialog is already showing; any leftover dialog is destroyed before a
     * new one is built.
     */
    private void showSaveNoteWindow(int x, int y, boolean showNeutralText, final boolean launchWhiteboardLobby) {
        Log.d(TAG, "Showing save note window");
        if (saveWindow.isShowing()) return;

        saveWindow.destroyWindow();

        // If the lobby is disabled, and the user we're running as is
        // the default user, discard the note and return
        if (!boardSettings.isLobbyEnabled() && SMARTUserHandle.isDefaultUser()) {
            dismissWindow(false);
            if (hideShowListener != null) hideShowListener.onHideNoteWindowForDiscardOrSave();
            if (launchWhiteboardLobby) launchWhiteboardAndShowLobby();
            return;
        }

        saveWindow.setHeader(R.string.keep_this_note);
        saveWindow.setDescription(R.string.keep_this_note_desp_new);
        // Kept for the anonymous callback to reach this window.
        CanvasWindow that = this;
        // Discard and save both dismiss with the gradients fading, notify the listener and
        // optionally open the lobby; only save exports first.
        saveWindow.saveFileCallback = new SaveFileCallback() {
            @Override
            public void onDiscard() {
                that.dismissWindow(true);
                if (hideShowListener != null) hideShowListener.onHideNoteWindowForDiscardOrSave();
                if (launchWhiteboardLobby) launchWhiteboardAndShowLobby();
            }

            @Override
            public void onSave() {
                saveToNotebook();
                that.dismissWindow(true);
                if (hideShowListener != null) hideShowListener.onHideNoteWindowForDiscardOrSave();
                if (launchWhiteboardLobby) launchWhiteboardAndShowLobby();
            }
        };

        // Shows the dialog at the given position; the neutral button follows showNeutralText.
        saveWindow.showWindow(context, x, y, showNeutralText, true, true);
    }

    /**
     * Returns what ImportExport.saveToNotebook returns, or null when isIQEnabled() is false or the
     * export throws an ExecutionException or InterruptedException.
     */
    public ContentValues saveToNotebook() {
        if (boardSettings.isIQEnabled()) {
            try {
                // For an existing entry the old file is replaced: its name is read, the file
                // deleted and its shortcuts removed, and the new file goes to the parent of the
                // entry's cache directory.
                if (existingLobbyEntryId != 0) {
                    File oldDir = CachedEntryDirs.getInstance().findDirForEntry(existingLobbyEntryId);
                    // Read before deleteOldAcetateFile runs, since the name comes from a file in
                    // the same directory.
                    String oldAcetateFile = getOldFileName(oldDir);
                    DeleteAcetateFileHelper.deleteOldAcetateFile(oldDir);
                    // The count of removed favourites tells the export whether the entry had a
                    // shortcut, which it receives as a flag.
                    int shortCutexisted = removeOldAcetateShortcutFromDatabase();
                    // The trailing slash marks the location as a directory path for the export.
                    String locationName = oldDir.getParentFile().getAbsolutePath() + "/";
                    return ImportExport.saveToNotebook(context, _whiteboard, page_id, backgroundBitmap, locationName, shortCutexisted > 0, oldAcetateFile, existingLobbyEntryId);
                } else {
                    return ImportExport.saveToNotebook(context, _whiteboard, page_id, backgroundBitmap, null, false, null, existingLobbyEntryId);
                }
            } catch (ExecutionException | InterruptedException e) {
                Log.e(TAG, "Exception saving to Notebook", e);
            }
        }
        return null;
    }

    /**
     * Reports the static flag kept by ImportExport.
     */
    public boolean isKappFileAlreadyConverted() {
        return ImportExport.isFileAlreadyConverted;
    }

    /**
     * Returns the first line of the ".Acetate" file in the given directory; null when the path is
     * not a directory, the file is absent, is empty or cannot be read. The reader is closed on
     * every path.
     */
    private String getOldFileName(File DirectoryFile) {

        if (!DirectoryFile.isDirectory()) return null;

        File internalFile = new File(DirectoryFile.getAbsolutePath(), ".Acetate");
        if (!internalFile.exists()) return null;

        BufferedReader reader = null;
        String line = null;
        try {
            reader = new BufferedReader(new FileReader(internalFile));
            line = reader.readLine();
            return line;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Removes home screen items pointing at ENTRY_URI/<existingLobbyEntryId> and returns how many
     * favourites were deleted.
     */
    private int removeOldAcetateShortcutFromDatabase() {
        int removedFavNo = 0;
        Uri entryUri = Uri.withAppendedPath(ENTRY_URI, String.valueOf(existingLobbyEntryId));
        String[] projection = {"id"};
        String selection = "uri=?";
        String[] args = {entryUri.toString()};
        // The shortcut's id is read before any delete, because favourites refer to it through
        // srefid.
        Cursor oldCursor = context.getContentResolver().query(HomeScreenContract.CONTENT_URI_SHORTCUTS, projection, selection, args, null);
        long oldId = -1;
        // -1 stands for no shortcut found; then only the shortcut delete below runs.
        if (null != oldCursor && oldCursor.moveToFirst() && oldCursor.getColumnCount() > 0) {
            oldId = oldCursor.getLong(0);
        }
        if (null != oldCursor) {
            oldCursor.close();
        }
        if (oldId > 0) {
            ContentResolver resolver = context.getContentResolver();
            String selectionCondition = "srefid = ?";
            String[] selectionArgs = new String[]{String.valueOf(oldId)};
            removedFavNo = resolver.delete(HomeScreenContract.CONTENT_URI_FAVOURITES, selectionCondition, selectionArgs);
        }

        ContentResolver resolver = context.getContentResolver();
        // The shortcut rows are deleted by URI whether or not a favourite existed.
        resolver.delete(HomeScreenContract.CONTENT_URI_SHORTCUTS, selection, new String[]{entryUri.toString()});

        return removedFavNo;
    }

    /**
     * Border and background annotations animate together, forward when showing and in reverse when
     * dismissing.
     */
    private void startFirstStageAnimation(final boolean isReverse, boolean fadeOutGradient) {
        startFirstStageAnimationForAcetateBorder(isReverse);
        startFirstStageAnimationForBackgroundImageBlendingColor(isReverse, fadeOutGradient);
    }

    /**
     * Only changes direction when needed: a running animator is reversed only if it plays the
     * other way, and an idle one is reversed or started from rest.
     */
    private void startFirstStageAnimationForAcetateBorder(final boolean isReverse) {
        if (firstStageAnimator == null) return;

        if (isReverse) {
            if (firstStageAnimator.isRunning()) {
                if (!firstStageAnimator.isReversing()) {
                    firstStageAnimator.reverse();
                }
            } else {
                firstStageAnimator.reverse();
            }
        } else {
            // Forward: reverse a fade-out that is under way, leave a running fade-in alone, or
            // start from rest.
            if (firstStageAnimator.isRunning()) {
                if (firstStageAnimator.isReversing()) {
                    firstStageAnimator.reverse();
                }
            } else {
                firstStageAnimator.start();
            }
        }
    }

    /**
     * Needs all three background records; after cleanUpBackgroundAnimationRecord or a failed
     * OnWorkspaceReady it logs and returns.
     */
    private void startFirstStageAnimationForBackgroundImageBlendingColor(final boolean isReverse, boolean fadeOutGradient) {
        if (gradientLeftRectAnnoRecord == null || gradientRightRectAnnoRecord == null || stripeImageRecord == null) {
            Log.d(TAG, "Start animation error - one of the stripe and gradient annotation record objects is null.");
            return;
        }

        if (isReverse) {
            // Fading starts from gradientRectAnnoRecordOpacity, 0.5 as created, and ends at 0.
            if (fadeOutGradient) {
                Fading gradientFading = new Fading(ACETATE_BGD_GRADIENT_FLYIN_DURATION, StartEvent.PageEntered, Repeats.Count, 0, EasingFunctionID.QuadraticEaseInOut, gradientRectAnnoRecordOpacity, 0.0f);
                updateRectAnnoRecordAnimation(gradientLeftRectAnnoRecord, gradientFading);
                updateRectAnnoRecordAnimation(gradientRightRectAnnoRecord, gradientFading);
            } else {
                FlyOut gradientFlyOutToLeft = new FlyOut(ACETATE_BGD_GRADIENT_FLYIN_DURATION, StartEvent.PageEntered, Repeats.Count, 0, EasingFunctionID.QuadraticEaseInOut, FlyDirection.Left);
                FlyOut gradientFlyOutToRight = new FlyOut(ACETATE_BGD_GRADIENT_FLYIN_DURATION, StartEvent.PageEntered, Repeats.Count, 0, EasingFunctionID.QuadraticEaseInOut, FlyDirection.Right);
                updateRectAnnoRecordAnimation(gradientLeftRectAnnoRecord, gradientFlyOutToLeft);
                updateRectAnnoRecordAnimation(gradientRightRectAnnoRecord, gradientFlyOutToRight);
            }

            // The stripes fade from 0.01 back to 0.
            Fading stripeFading = new Fading(ACETATE_BGD_STRIPES_FADEIN_DURATION, StartEvent.PageEntered, Repeats.Count, 0, EasingFunctionID.QuadraticEaseInOut, ACETATE_BGD_STRIPES_FADEIN_FINAL_OPACITY, ACETATE_BGD_STRIPES_FADEIN_INITIAL_OPACITY);
            updateImageAnnoRecordAnimation(stripeImageRecord, stripeFading);
        } else {
            // The forward path flies the left gradient in from the left and the right one from the
            // right, and fades the stripes from 0 to 0.01.
            FlyIn gradientFlyInFromLeft = new FlyIn(ACETATE_BGD_GRADIENT_FLYIN_DURATION, StartEvent.PageEntered, Repeats.Count, 0, EasingFunctionID.QuadraticEaseInOut, FlyDirection.Left);
            FlyIn gradientFlyInFromRight = new FlyIn(ACETATE_BGD_GRADIENT_FLYIN_DURATION, StartEvent.PageEntered, Repeats.Count, 0, EasingFunctionID.QuadraticEaseInOut, FlyDirection.Right);
            updateRectAnnoRecordAnimation(gradientLeftRectAnnoRecord, gradientFlyInFromLeft);
            updateRectAnnoRecordAnimation(gradientRightRectAnnoRecord, gradientFlyInFromRight);

            Fading stripeFading = new Fading(ACETATE_BGD_STRIPES_FADEIN_DURATION, StartEvent.PageEntered, Repeats.Count, 0, EasingFunctionID.QuadraticEaseInOut, ACETATE_BGD_STRIPES_FADEIN_INITIAL_OPACITY, ACETATE_BGD_STRIPES_FADEIN_FINAL_OPACITY);
            updateImageAnnoRecordAnimation(stripeImageRecord, stripeFading);
        }

        // Every animation here uses StartEvent.PageEntered, so this one call starts them all at
        // once.
        workspace.startAnnotationAnimationWithPageEnteredStartEvent();
    }

    private void showAcetateBorder() {
        acetateBorder.setAlpha(1.0f);
    }

    /**
     * Does nothing before initializeCloseButtonAnimator has run; without animation the button is
     * shown at once at full alpha.
     */
    private void showCloseButton(boolean useAnimation) {
        if (closeButtonShowAnimator == null) return;

        if (useAnimation) {
            closeButton.startAnimation(closeButtonShowAnimator);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setAlpha(1.0f);
        }
    }

    /**
     * The animated path ends by calling stopShowing through the hide animation's listener; the
     * plain path only hides the button.
     */
    private void hideCloseButton(boolean useAnimation) {
        if (useAnimation) {
            closeButton.startAnimation(closeButtonHideAnimator);
        } else {
            closeButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a full-size rectangle with a zero-width pen and a horizontal alpha gradient from
     * color1 to color2, with start and end opacities from their alpha bytes (about 0.502 and 0 for
     * the colours used here).
     */
    private AnnotationRecordHandle createGradientRectangleAnnotationRecord(boolean flipHorizontally, int color1, int color2, int width, int height) {
        AnnotationRecordHandle record = mAnnotationRecordFactory.createRectangleAnnotationRecord(RecordVersion.V1, new RectangleParameters(new SizeD(width, height), new Pen(0, 0.0f), new GradientAlphaBrush(color1, color2, GradientType.LinearHorizontal, Color.alpha(color1) / 255.0f, Color.alpha(color2) / 255.0f)));
        record.setOpacity(ACETATE_BGD_GRADIENT_RECTANNO_OPACITY);
        // Kept in the field so a later fade-out starts from the opacity the rectangles really
        // have.
        gradientRectAnnoRecordOpacity = ACETATE_BGD_GRADIENT_RECTANNO_OPACITY;

        // The right rectangle is mirrored and moved right by half the width, 960 for a 1920 px
        // wide view, so the two gradients face each other.
        if (flipHorizontally) {
            record.translate(width / 2.0, 0.0);
            record.setFlippedHorizontally(true);
        }

        return record;
    }

    /**
     * Inserts a clone and keeps this handle for later animation updates and release.
     */
    private void insertRectangleAnnotationRecord(AnnotationRecordHandle recordHandle) {
        IDocumentGateway gateway = _whiteboard.getDocument().getDocumentGateway();
        gateway.insertAnnotationRecord(recordHandle.clone(), page_id, false);
    }

    private void insertImageAnnotationRecord(AnnotationRecordHandle recordHandle) {
        IDocumentGateway gateway = _whiteboard.getDocument().getDocumentGateway();
        gateway.insertAnnotationRecord(recordHandle.clone(), page_id, false);
    }

    /**
     * Sets the animation on the kept handle, then sends a clone. It blocks for up to 4000 ms for
     * the update; a timeout or failure is only logged.
     */
    private void updateRectAnnoRecordAnimation(AnnotationRecordHandle rectAnnoRecord, ObjectAnimation animation) {
        IDocumentGateway gateway = _whiteboard.getDocument().getDocumentGateway();
        rectAnnoRecord.setAnimation(animation);
        Future<Void> future = gateway.updateAnnotationRecord(rectAnnoRecord.clone(), page_id, false);
        try {
            future.get(UPDATE_ANNOTATION_RECORD_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
            Log.d(TAG, "Update annotation record exception: " + ex.getMessage());
        }
    }

    /**
     * Same as the rectangle variant, but waits with no time limit.
     */
    private void updateImageAnnoRecordAnimation(AnnotationRecordHandle imageRecord, ObjectAnimation animation) {
        IDocumentGateway gateway = _whiteboard.getDocument().getDocumentGateway();
        imageRecord.setAnimation(animation);
        Future<Void> future = gateway.updateAnnotationRecord(imageRecord.clone(), page_id, false);
        try {
            future.get();
        } catch (Exception ex) {
            Log.d(TAG, "Update annotation record exception: " + ex.getMessage());
        }
    }

    /**
     * Delivered on the handler given to the constructor. Only URIs containing the
     * annotation-enable key are handled; the acetate button then follows the re-read value.
     */
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (uri.toString().contains(ENABLE_ANNOTATIONS_KEY)) {
            retrieveInkEnabledSetting(uri);
            changeCcbAcetateButtonVisibility(isInkEnabledInSettings());
        }
    }

    /**
     * Builds ADVANCED_SETTINGS_URI/<ENABLE_ANNOTATIONS_KEY> and reads it.
     */
    private void retrieveInkEnabledSetting() {
        Uri uri = ADVANCED_SETTINGS_URI.buildUpon()
                .appendPath(ENABLE_ANNOTATIONS_KEY)
                .build();
        retrieveInkEnabledSetting(uri);
    }

    private void retrieveInkEnabledSetting(Uri uri) {
        Boolean inkEnabled = getAdvancedSettingAsBoolean(uri);
        // A missing or unreadable value keeps the current setting, which starts as true.
        if (inkEnabled != null) {
            inkEnabledInSettings = inkEnabled;
        }
        Log.d(TAG, "retrieveInkEnabledSetting: uri: " + uri + ", ink enabled: " + inkEnabledInSettings);
    }

    boolean isInkEnabledInSettings() {
        return inkEnabledInSettings;
    }

    private void startWaitTimer() {
        // Mark the wait timer as passed after 0.5 sec
        final Runnable setWaitTimer = () -> setWaitTimerPassed(true);
        // new Handler() takes the calling thread's looper, so this must be called on a thread that
        // has one, or the constructor throws.
        new Handler().postDelayed(setWaitTimer, 500);
    }

    synchronized void setWaitTimerPassed(boolean isWaitTimePassed) {
        waitTimerPassed = isWaitTimePassed;
    }

    synchronized boolean waitTimePassed() {
        return waitTimerPassed;
    }

    void setTransitOpen(boolean isTransitOpen) {
        transitWhiteboardOpen = isTransitOpen;
    }

    boolean isFreezeFrameAcetate() {
        return isAcetateOnFreezeFrame;
    }

    /**
     * Opens the saved file with ACTION_VIEW; an item lacking a uri or mimeType is ignored.
     */
    public void openNotebookFile(ContentValues item) {
        String uri = item.getAsString("uri");
        String mime = item.getAsString("mimeType");

        if (uri == null || TextUtils.isEmpty(uri)) {
            return;
        }
        if (mime == null || TextUtils.isEmpty(mime)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uriObject = Uri.parse(uri);
        // The path loses its leading slashes and is encoded whole, including inner slashes:
        // "/dir/a b.pdf" becomes "dir%2Fa%20b.pdf". Any query or fragment of the original uri is
        // dropped.
        String fileName = trimLeadingSlash(uriObject.getPath());
        Uri fileUri = Uri.parse(uriObject.getScheme() + "://" +
                uriObject.getAuthority() + "/" +
                Uri.encode(fileName));
        intent.setDataAndType(fileUri, mime);
        // The new-task flag is needed because the context is not an activity; clear-task replaces
        // whatever task the viewer already had. A failed start is only logged.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            Log.e(TAG, "Error during opening content!", ex);
        }
    }

    /**
     * Returns null and empty input unchanged; "///a/b" becomes "a/b".
     */
    public static String trimLeadingSlash(final String value) {
        if (value == null || TextUtils.isEmpty(value)) {
            return value;
        }
        return value.replaceAll("^\\/+", "");
    }

    /**
     * Called once the workspace page is set up, unless destroyWindow has run first.
     */
    public interface ICanvasWindowCallback {
        void onCanvasWindowReady();
    }

    /**
     * Told when the window is shown and hidden, and when the save dialog closes by discard or
     * save.
     */
    public interface IWindowHideShowListener {
        void onShowCanvasWindow();

        void onHideCanvasWindow();

        void onHideNoteWindowForDiscardOrSave();
    }
}

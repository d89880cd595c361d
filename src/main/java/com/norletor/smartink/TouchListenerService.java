/*
 * Intercepts raw pen and magic-pen motion events through a system input filter and decides for
 * each one whether to consume it for on-screen inking or let it reach the app below. onCreate
 * builds the canvas window, receivers, overlay monitor and lock-screen client. Once the canvas
 * window reports ready, onCanvasWindowReady reads the screen size, starts app detection and
 * installs the filter. filterInputEvent runs on a binder thread and posts all window and drawing
 * work to the main looper. It reads state that receivers and listeners keep current: lock status,
 * overlay presence, keyboard, split screen, picker and command-bar geometry. onDestroy removes the
 * filter first and then undoes each registration.
 */
package com.norletor.smartink;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.os.ISMARTInputFilter;
import android.os.Looper;
import android.util.Log;
import android.view.ISMARTInputFilterWrapper;
import android.view.InputEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.norletor.bindings.CwbBindings;
import com.norletor.bindings.whiteboard.settings.ISettings;
import com.norletor.boardtoolid.PointerProperties;
import com.norletor.boardtoolid.ToolType;
import com.norletor.commoncommandbar.CommonCommandBarManager;
import com.norletor.commoncommandbar.ICommonCommandBarListener;
import com.norletor.commoncommandbar.ICommonCommandBarPackageListener;
import com.norletor.commoncommandbar.ICommonCommandBarStateChangeListener;
import com.norletor.commoncommandbar.ipc.StateChangeEvent;
import com.norletor.iq.featureflags.SMARTUserHandle;
import com.norletor.commonframework.beta.BetaFeatureHelper;
import com.norletor.commonframework.input.SMARTOverlayMonitor;
import com.norletor.lockscreen.ILockScreenStatus;
import com.norletor.lockscreenclient.LockScreenClient;
import com.norletor.lockscreenclient.ServiceClient;
import com.norletor.smartink.fgchecker.AppDetector;
import com.norletor.smartink.globalacetates.MagicPenCanvasWindow;
import com.norletor.smartink.globalacetates.MagicPenGestureDetector;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.SerialDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TouchListenerService extends Service
        implements CanvasWindow.IWindowHideShowListener, CanvasWindow.ICanvasWindowCallback,
                ICommonCommandBarStateChangeListener, ICommonCommandBarPackageListener {
  ///// Inner classes //////////////////////////////////////////////////////////////////////////////

  public ISMARTInputFilterWrapper inputFilter =
      new ISMARTInputFilterWrapper.Stub() {
        public void install() {
          Log.d(TAG, "install called");
        }

        public void uninstall() {
          Log.d(TAG, "uninstall called");
        }

        // Only called from runnables posted to mMainHandler, so canvas drawing always happens on
        // the main thread.
        private void addPointToPath(MotionEvent motionEvent) {
          canvasWindow.handleTouch(motionEvent);
        }

        // Replays in list order, so strokes cached before the window appeared are drawn in the
        // order they were received.
        private void addPointsToPath(List<MotionEvent> events) {
          for (MotionEvent event : events) {
            addPointToPath(event);
          }
        }

        // Non-motion events, and every event while the lock screen reports LOCKED, pass through
        // with 0. The magic-pen check runs first and wins whenever it claims the event. Otherwise
        // only pen events are considered.
        public int filterInputEvent(InputEvent event, int policyFlags) {

          if (event instanceof MotionEvent && !isScreenLocked) {
            MotionEvent motionEvent = (MotionEvent) event;
            ToolType toolTypeValue = null;

            // Only pointer 0's tool type is read. If reading fails, toolTypeValue stays null, so
            // the magic checks receive null and the pen branch is skipped.
            try {
              // obtain the tool type of the pointer at index 0
              motionEvent.getPointerProperties(0, pointerProperties);
              // toolPointerProperties was constructed around the same pointerProperties instance
              // that the previous line filled, so it is read right after the fill.
              toolTypeValue = toolPointerProperties.getExtendedToolType();
            } catch (Exception e) {
              // Do nothing
            }

            if (processMagicEvent(motionEvent, toolTypeValue)) {
              return 1;
            } else if (toolTypeValue == ToolType.Pen) {
              return processPenEvent(motionEvent, toolTypeValue);
            }
          }
          return 0;
        }

        // Runs a chain of pass-through checks in order (acetate mode, split screen, picker strip,
        // command-bar strip, overlays, ink disabled, keyboard, lobby entry). Freeze-frame apps
        // skip only the first two checks. Past those checks there are two modes: with the canvas
        // showing, strokes are forwarded; with it hidden, events feed the start detector.
        private int processPenEvent(MotionEvent motionEvent, ToolType toolTypeValue) {
          // Copied to a local so the null check and isAppAllowInk use one instance, even if
          // stopAppDetector clears the field on another thread meanwhile.
          AppDetector detector = appDetector;
          // If CCB Acetate is enabled and it is not a freeze frame app don't consume motionEvent
          if (isCcbAcetateMode() && !AppDetector.isFreezeFrameApp()) {
            return 0;
          } else if (splitScreenReceiver.isSplitScreenOn && !AppDetector.isFreezeFrameApp()) {
            // If split screen is on and it is not a freeze frame app don't consume motionEvent
            return 0;
          }
          if (isPickerArea(motionEvent.getY())) {
            // If is in bottom bar area don't consume motionEvent
            return 0;
            // If is in common command bar area don't consume motionEvent
          } else if (isCCBArea(motionEvent.getX())) {
            return 0;
          } else if (isAnyOverlayWindowPresent.get()) {
            return 0;
          } else if (!canvasWindow.isInkEnabledInSettings() || detector == null || !detector.isAppAllowInk()) {
            // If ink is not enabled in settings or not allowed for the app, don't consume motionEvent
            return 0;
          } else if (softKeyboardBroadcastReceiver.getIsSoftKeyboardShowing()) {
            return 0;
          } else if (canvasWindow.getIsShowing() && canvasWindow.isViewingLobbyEntry()) {
            // If a lobby entry is being viewed don't consume motionEvent
            return 0;
          } else {
            // With the canvas showing, once the wait time has passed and every touch is lifted,
            // the next event is let through and touch tracking restarts. Until then each event is
            // recorded, posted for drawing and consumed.
            if (getWindowIsShowing()) {
              if (canvasWindow.waitTimePassed() && touchStatus.allTouchesCleared()) {
                touchStatus.clearOnNextEvent();

                // Set true each time the window is shown and cleared here, so
                // stopTouchInputFirehoseMode runs once per show.
                if (mStopCWBTouchInputFirehoseMode) {
                  canvasWindow.stopTouchInputFirehoseMode();
                  mStopCWBTouchInputFirehoseMode = false;
                  Log.d(TAG, "Stop CWB Touch input firehose mode");
                }

                return 0;
              }

              touchStatus.onEvent(motionEvent);
              // The lambda captures this event instance and draws it later on the main looper, in
              // post order.
              Runnable runnable = () -> addPointToPath(motionEvent);
              mMainHandler.post(runnable);

              return 1;
            }

            // Hidden canvas: every pen event updates the pen color and touch tracking. Events are
            // consumed (1) until the detector triggers, which keeps early pen movement away from
            // the app; the triggering event itself returns 0.
            canvasWindow.updatePenColor(motionEvent);
            touchStatus.onEvent(motionEvent);
            if (startInkingDetector.onEvent(motionEvent)) {
              // Set here on the binder thread, before the window actually appears, so the
              // following events take the showing branch instead of being cached again.
              setWindowIsShowing(true);
              // Need these as local references for the duration of thread runnable
              List<MotionEvent> dataCache =
                new ArrayList<>(startInkingDetector.getCachedEvents());
              startInkingDetector.reset();
              // Re-arms the wait timer so the showing branch does not release events as soon as
              // the window opens.
              canvasWindow.setWaitTimerPassed(false);
              Runnable showTheWindow =
              () -> {
                // Runs on the main thread: show the window and replay the cached events
                canvasWindow.showWindow(true, AppDetector.isFreezeFrameApp());
                canvasWindow.startTouchInputFirehoseMode();
                mStopCWBTouchInputFirehoseMode = true;
                Log.d(TAG, "Start CWB Touch input firehose mode");
                addPointsToPath(dataCache);
              };
              mMainHandler.post(showTheWindow);
              return 0;
            }
            return 1;
          }
        }

        // Returns true to consume. Tool types the magic window declines return false. Draw tool
        // types are swallowed when the window is missing or ink is disabled. Otherwise the window
        // is shown if needed, the touch is posted to it, and the return value depends on where the
        // touch landed.
        private boolean processMagicEvent(MotionEvent motionEvent, ToolType toolTypeValue) {
          if (!MagicPenCanvasWindow.shouldHandleTouch(mMagicPenCanvasWindow, toolTypeValue)) {
            return false;
          }
          if (MagicPenCanvasWindow.isMagicDrawToolType(toolTypeValue)) {
            // With no magic window or ink disabled, draw-type events are consumed without any
            // drawing.
            if (mMagicPenCanvasWindow == null || !mMagicPenCanvasWindow.isInkEnabledInSettings()) {
              return true;
            }

            if (!mMagicPenCanvasWindow.isVisible()) {
              mMainHandler.post(
                  () -> {
                    Log.d(TAG, "Show magic pen window");
                    mMagicPenCanvasWindow.showWindow();
                  });
            }
          }

          // Posted after any show runnable on the same handler, so the window is shown before it
          // handles this touch. The null check guards against the field being null when the
          // runnable runs.
          mMainHandler.post(
              () -> {
                if (mMagicPenCanvasWindow != null) {
                  mMagicPenCanvasWindow.handleTouch(motionEvent, toolTypeValue);
                }
              });

          // In the picker strip or outside the command-bar strip, the magic window decides whether
          // to consume. Inside the command-bar strip, only magic-tools interaction types return
          // false, which sends them to the pen check in filterInputEvent; that check also passes
          // command-bar events through.
          if (isPickerArea(motionEvent.getY()) || !isCCBArea(motionEvent.getX())) {

            return MagicPenCanvasWindow.shouldConsumeTouch(
                mMagicPenCanvasWindow, toolTypeValue);
          }

          return !MagicPenGestureDetector.isMagicToolsInteractToolType(toolTypeValue);
        }
      };

  ///// Class fields ///////////////////////////////////////////////////////////////////////////////

  private static final String TAG = "TouchListenerService";

  /**
   * Alias for the service itself, used wherever a Context is passed.
   */
  TouchListenerService context = this;

  CanvasWindow canvasWindow;

  /**
   * Bound to the main looper in onCreate. Every post from the binder-thread filter goes through
   * it.
   */
  private Handler mMainHandler;

  /**
   * Created during construction, which for a Service happens on the main thread, so it also posts
   * to the main looper.
   */
  private Handler _uiThreadHandler = new Handler();

  ISettings _settings;

  private static final String INTENT_EXPAND_PICKER = "com.android.systemui.channels.view.EXPAND";

  private static final String INTENT_COLLAPSE_PICKER =
      "com.android.systemui.channels.view.COLLAPSE";
  private static final String PICKER_HEIGHT_KEY = "picker_height";
  private static final String CCB_ACETATE_FEATURE_NAME = "acetate_from_ccb";
  /**
   * Written by mChannelPickerBroadcastReceiver and read by isPickerArea; an expanded picker widens
   * the pass-through strip to mHeightOfPickerExpand.
   */
  private boolean mPickerExpanded = false;
  private float mHeightOfPickerExpand = 0f;
  /**
   * Set in onCanvasWindowReady before setInputFilter is first called there. isPickerArea
   * dereferences it, so the filter must not be installed earlier.
   */
  private Point mWindowSize;
  private float mCCBWidth = 0f;
  /**
   * Static so the static isCCBVisible can report it without a service instance.
   */
  private static boolean mCCBVisible = false;
  private CommonCommandBarManager mCcbManager;
  /**
   * Read from the beta feature flag once in onCreate and fixed for the service's lifetime.
   */
  private boolean mIsCcbAcetate;

  /// Overlay related handling ///
  private final AtomicBoolean isAnyOverlayWindowPresent = new AtomicBoolean(false);

  /**
   * Each change notification re-queries the monitor for whether any overlay is visible, rather
   * than tracking individual windows.
   */
  private final SMARTOverlayMonitor.Listener mOverlayListener =
          new SMARTOverlayMonitor.Listener(null) {
            @Override
            public void onOverlayWindowChanged() {
              boolean isAnyOverlayVisible = smartOverlayMonitor.isAnyOverlayVisible();
              Log.d(TAG, TAG + " updateOverlayWindowsState: " + isAnyOverlayVisible);
              isAnyOverlayWindowPresent.set(isAnyOverlayVisible);
            }
          };

  private UserObserver mUserObserver;

  private ISMARTInputFilter ismartInputFilter;

  private SMARTOverlayMonitor smartOverlayMonitor;

  /**
   * Decides, from the cached events, when pen movement counts as the start of inking. Its
   * threshold is set in onCanvasWindowReady.
   */
  private StartInkingDetector startInkingDetector = new StartInkingDetector();
  int bottomMargin = 0;
  /**
   * Tracks active touches so the showing branch knows when every touch has been lifted.
   */
  TouchStatusCollector touchStatus = new TouchStatusCollector();
  SoftKeyboardStateReceiver softKeyboardBroadcastReceiver = new SoftKeyboardStateReceiver();
  private static final String ACTION_SEND_SOFT_KEYBOARD_STATE =
          "com.android.systemui.notification.SEND_SOFT_KEYBOARD_STATE";

  SplitScreenReceiver splitScreenReceiver = new SplitScreenReceiver();

  /////////////////////////////////////
  //
  // These pointer properties are reused to read the
  // tool type of each incoming motion event.
  //
  /////////////////////////////////////
  private MotionEvent.PointerProperties pointerProperties = new MotionEvent.PointerProperties();

  private PointerProperties toolPointerProperties = new PointerProperties(pointerProperties);

  /**
   * Starts true and is set true again whenever the window shows; cleared once firehose mode is
   * stopped.
   */
  private boolean mStopCWBTouchInputFirehoseMode = true;


  //
  // LockScreenClient part
  //

  private ServiceClient<ILockScreenStatus> serviceClient;
  private LockScreenClient lockScreenClient;
  private SerialDisposable lockScreenDisposable;
  /**
   * Updated on the main thread by the lock-screen subscription and read on the binder thread. An
   * error resets it to false so filtering resumes.
   */
  private boolean isScreenLocked = false;
  // sign in app detector and housekeeping

  private AppDetector appDetector;
  /**
   * Written on the binder thread (processPenEvent) and the main thread (onHideCanvasWindow), so
   * both accessors are synchronized.
   */
  boolean windowIsShowing = false;

  synchronized void setWindowIsShowing(boolean b) {
    windowIsShowing = b;
  }

  synchronized boolean getWindowIsShowing() {
    return windowIsShowing;
  }

  private MagicPenCanvasWindow mMagicPenCanvasWindow;

  ///// System overriden methods ///////////////////////////////////////////////////////////////////

  public int onStartCommand(Intent intent, int flags, int startID) {
    // START_STICKY asks the system to recreate the service after it is killed.
    return START_STICKY;
  } // onStartCommand

  @Override
  public void onCreate() {
    super.onCreate();
    Log.i(TAG, "TouchListenerService onCreate.");
    new CwbBindings();
    boolean hasChannelPickerBar = BoardDetector.hasChannelPickerBar(this);
    Log.i(TAG, "Has bottom bar: " + hasChannelPickerBar);
    // The bottom pass-through strip is the channel picker height when a picker bar exists, else 0;
    // the canvas window receives the same value.
    bottomMargin = hasChannelPickerBar ? StaticConstants.CHANNEL_PICKER_HEIGHT : 0;
    Log.i(TAG, "bottom margin is: " + bottomMargin);
    mMainHandler = new Handler(this.context.getMainLooper());
    mCcbManager = new CommonCommandBarManager(this.context);
    Handler mainLooperHandler = new Handler(this.context.getMainLooper());
    // Must be set before the CanvasWindow is constructed, because isCcbAcetateMode is passed to
    // it.
    mIsCcbAcetate = isCcbAcetateAllowed();

    canvasWindow = new CanvasWindow(mainLooperHandler, isCcbAcetateMode(), mCcbManager);
    canvasWindow.bottomMargin = bottomMargin;

    // Register for user switch events
    mUserObserver = new UserObserver(this.context);
    mUserObserver.register();

    // create canvas window
    canvasWindow.createWindow(this, this, this, this, mUserObserver);

    // Proxy for the input filter system service, also given to the overlay monitor.
    ismartInputFilter = ISMARTInputFilter.Stub.asInterface((IBinder) getSystemService("SMARTInputFilter"));
    smartOverlayMonitor = new SMARTOverlayMonitor(ismartInputFilter);

    // Create the magic pen window if supported.
    if (MagicPenCanvasWindow.isSupported()) {
      Log.d(TAG, "Magic pen tools init");
      mMagicPenCanvasWindow = new MagicPenCanvasWindow(this);
    } else {
      Log.w(TAG, "Magic pen tools are not supported");
    }

    // Listen for soft keyboard and split screen state, then request the current states
    IntentFilter sk_intentFilter = new IntentFilter("com.android.systemui.notification.SOFT_KEYBOARD");
    // Each receiver is registered before its state is requested, so the reply broadcast is not
    // missed. Send failures are only logged.
    registerReceiver(softKeyboardBroadcastReceiver, sk_intentFilter);
    IntentFilter splitScreenIntentFilter = new IntentFilter("com.norletor.splitscreen.STATE");
    registerReceiver(splitScreenReceiver, splitScreenIntentFilter);
    try {
      sendBroadcast(new Intent(ACTION_SEND_SOFT_KEYBOARD_STATE));
    } catch (Exception e) {
      Log.e(TAG, "Exception while sending ACTION_SEND_SOFT_KEYBOARD_STATE notification.", e);
    }
    try {
      sendBroadcast(new Intent("com.norletor.splitscreen.SEND_STATE"));
    } catch (Exception e) {
      Log.e(TAG, "Exception while sending SEND_SPLIT_SCREEN_STATE_ACTION broadcast.", e);
    }

    // Listener first, then a direct query, so the flag is seeded even if no change event ever
    // arrives.
    smartOverlayMonitor.setOverlayWindowListener(mOverlayListener);
    isAnyOverlayWindowPresent.set(smartOverlayMonitor.isAnyOverlayVisible());

    initLockScreenClient();
    setupAcetateButton(mCcbManager);
  } // onCreate

  /**
   * Binds to the lock-screen status service by package and class name. LOCKED and UNLOCKED update
   * isScreenLocked; other statuses leave it unchanged. The subscription is kept in a
   * SerialDisposable for onDestroy.
   */
  private void initLockScreenClient() {
    serviceClient =
        new ServiceClient<>(
            this,
            "com.norletor.smartsignin",
            "com.norletor.smartsignin.lockscreen.service.StatusService",
            ILockScreenStatus.Stub::asInterface);

    lockScreenClient = new LockScreenClient(serviceClient);
    Disposable disposable =
        lockScreenClient
            .getStatusPublisher()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                status -> {
                  Log.d(TAG, "got lock screen status: " + status);
                  // Delivered on the main thread because of observeOn.
                  if (status == LockScreenClient.LockScreenStatus.LOCKED) {
                    isScreenLocked = true;
                  } else if (status == LockScreenClient.LockScreenStatus.UNLOCKED) {
                    isScreenLocked = false;
                  }
                },
                error -> {
                  isScreenLocked = false;
                  Log.d(TAG, "got lock screen error.", error);
                });

    lockScreenDisposable = new SerialDisposable();
    lockScreenDisposable.set(disposable);
  }

  @Override
  public void onCanvasWindowReady() {
    Log.i(TAG, "onCanvasWindowReady");

    // This enabled the CanvasWindow event. (onHideCanvasWindow())
    canvasWindow.setWindowHideShowListener(this);

    // get the whiteboard settings
    _settings = canvasWindow._whiteboard.getSettings();
    LifeCycleController myLcc = new LifeCycleController((canvasWindow._whiteboard));
    myLcc.OnWorkspaceReady();

    WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    mWindowSize = new Point();
    // Full display size including system decorations; its y is the reference for the bottom strips
    // in isPickerArea.
    windowManager.getDefaultDisplay().getRealSize(mWindowSize);

    startAppDetector();

    try {
      boolean userActive = false;

      // check to see if the current user matches this process - if true, set this user's
      // SMARTInputFilter instance.
      Integer currentUserId;

      // getCurrentUser is invoked reflectively as a static method. The filter is installed only
      // when this process's user handle hash equals that id; any reflection failure skips
      // installation.
      currentUserId =
          (Integer)
              ActivityManager.class.getDeclaredMethod("getCurrentUser").invoke((Object) null);
      int processOwnerUserId = android.os.Process.myUserHandle().hashCode();
      if (processOwnerUserId == currentUserId.intValue()) {
        userActive = true;
      }

      if (userActive) {
        Log.i(TAG, "User active, calling setInputFilter.");
        setInputFilter();
      } else {
        Log.i(TAG, "User not active, not calling setInputFilter.");
      }
    } catch (Exception e) {
      Log.e(TAG, "Exception getting getCurrentUser method.", e);
    }

    IntentFilter pickerIntentFilter = new IntentFilter();
    pickerIntentFilter.addAction(INTENT_EXPAND_PICKER);
    pickerIntentFilter.addAction(INTENT_COLLAPSE_PICKER);
    registerReceiver(mChannelPickerBroadcastReceiver, pickerIntentFilter);

    _showEntryReceiver = new ShowLobbyEntryEventReceiver(canvasWindow);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.norletor.smartink.showLobbyEntry");
    registerReceiver(_showEntryReceiver, intentFilter);

    // The cast truncates density before the multiply, so a density of 1.5 gives 1 ×
    // MOVE_THRESHOLD.
    startInkingDetector.setThreshold(
        (int) this.context.getResources().getDisplayMetrics().density
            * StartInkingDetector.MOVE_THRESHOLD);
    // Make sure the canvas window is hidden.
    Handler mainLooperhandler = new Handler(Looper.getMainLooper());
    // Posted to the main looper so the canvas is hidden and its non-workspace views reset on the
    // UI thread.
    mainLooperhandler.post(() -> {
      // Hide the canvas
      canvasWindow.hideWindow();
      // Initialize canvas to initial visible and enabled state
      canvasWindow.setNonWorkspaceViewsVisibility(true);
    });
    // Subscribed last, so user-switch callbacks only reinstall the filter once the screen size and
    // receivers exist.
    mUserObserver.subscribe(userSwitchListener);
  } // onCanvasWindowReady

  public void onDestroy() {
    // This should disable the inkFilter if it already was set.
    setInputFilterHelper(null);
    mUserObserver.unsubscribe(userSwitchListener);
    stopAppDetector();

    // The picker receiver is registered in onCanvasWindowReady just before _showEntryReceiver is
    // assigned, so that field serves as the guard for it.
    if (_showEntryReceiver != null) {
      unregisterReceiver(mChannelPickerBroadcastReceiver);
    }

    if (_appChangeReceiver != null) {
      unregisterReceiver(_appChangeReceiver);
    }
    if (_showEntryReceiver != null) {
      unregisterReceiver(_showEntryReceiver);
    }
    unregisterReceiver(softKeyboardBroadcastReceiver);
    unregisterReceiver(splitScreenReceiver);

    mUserObserver.unregister();
    smartOverlayMonitor.clearOverlayWindowListener(mOverlayListener);

    Log.i(TAG, "TouchListenerService onDestroy().");
    canvasWindow.destroyWindow(this);
    if (mMagicPenCanvasWindow != null) {
      mMagicPenCanvasWindow.destroy();
    }
    // Ends the lock-status subscription before the client and service binding are cleaned up.
    if (!lockScreenDisposable.isDisposed()) {
      lockScreenDisposable.dispose();
    }
    lockScreenClient.cleanup();
    serviceClient.cleanup();
    unregisterCcb(mCcbManager);
    super.onDestroy();
  } // onDestroy

  @Override
  public IBinder onBind(Intent paramIntent) {
    return null;
  } // onBind

  ///// Accessor methods ///////////////////////////////////////////////////////////////////////////

  public void onHideCanvasWindow() {
    // Resetting both makes the next pen event take the hidden branch and go through the start
    // detector again.
    setWindowIsShowing(false);
    touchStatus.reset();
  }

  public void onHideNoteWindowForDiscardOrSave() {}

  public void onShowCanvasWindow() {}

  /**
   * Looks up a fresh service proxy on each call. A null filter removes the current one. Any
   * exception, from the lookup or the call, is logged and swallowed.
   */
  private void setInputFilterHelper(ISMARTInputFilterWrapper _filter) {
    ISMARTInputFilter ismartInputFilter =
        ISMARTInputFilter.Stub.asInterface((IBinder) getSystemService("SMARTInputFilter"));

    try {
      Log.i(TAG, "calling setInputFilter");
      ismartInputFilter.setInputFilter(_filter);

    } catch (Exception e) {
      Log.e(TAG, "setInputFilter exception: " + e.getMessage());
    }
  } // setInputFilterHelper

  private void setInputFilter() {
    setInputFilterHelper(inputFilter);
  } // setInputFilter

  /**
   * Also called on user switch. It re-registers the foreground-app receiver, replacing any earlier
   * one, and hands the new detector to the canvas window.
   */
  private void startAppDetector() {
    appDetector =
        new AppDetector(
            1000,
            new AppDetector.SaveDialogCallback() {
              @Override
              public void onSignInAppInFg() {
                // A sign-in app in the foreground backs out of a showing canvas, on the UI thread.
                if (canvasWindow.getIsShowing()) {
                  _uiThreadHandler.post(
                      () -> {
                        // be sure to run on UI thread
                        canvasWindow.doBackEvent(false);
                      });
                }
              }

              @Override
              public void onCurtainAppStateChanged(boolean isUp) {}
            });

    AppDetector.AppInkStateHolder.FreezeFrameCallback freezeFrameCallback =
        isEnabled -> {
          // When freeze-frame turns off while the canvas is showing, the save-note prompt appears.
          // The magic pen window is told of every change either way.
          if (!isEnabled && canvasWindow.getIsShowing()) {
            _uiThreadHandler.post(
                () -> {
                  canvasWindow.showSaveNoteWindowAppSwitch();
                });
          }

          MagicPenCanvasWindow magicPenWindow = mMagicPenCanvasWindow;
          if (magicPenWindow != null) {
            magicPenWindow.onFreezeFrame(isEnabled);
          }
        };
    appDetector.setFreezeFrameCallback(freezeFrameCallback);

    appDetector.start(this);

    // setup app change receiver, in place of the one an earlier start registered
    if (_appChangeReceiver != null) {
      unregisterReceiver(_appChangeReceiver);
    }
    _appChangeReceiver = new FGAppChangeReceiver(canvasWindow);
    registerReceiver(_appChangeReceiver, _appChangeReceiver.getIntentFilter());
    canvasWindow.setAppDetector(appDetector);
  }

  private void stopAppDetector() {
    // Safe to call repeatedly; later calls do nothing once the field is null.
    if (appDetector == null) {
      return;
    }

    appDetector.stop();
    appDetector.setFreezeFrameCallback(null);
    appDetector = null;
  }

  private BroadcastReceiver mChannelPickerBroadcastReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();

          if (INTENT_COLLAPSE_PICKER.equals(action)) {
            mPickerExpanded = false;
          } else if (INTENT_EXPAND_PICKER.equals(action)) {
            // A missing height extra gives 0. Collapse only clears the flag and keeps the last
            // height, which is ignored while the flag is false.
            mHeightOfPickerExpand = intent.getFloatExtra(PICKER_HEIGHT_KEY, 0);
            mPickerExpanded = true;
          }
        }
      };

  private boolean isPickerArea(float yPos) {
    // Example with a screen height of 1080 and a bottomMargin of 60: y=1030 gives 50 ≤ 60, so it
    // is in the strip. With an expanded height of 300, y=800 gives 280 ≤ 300, so it is also in the
    // strip.
    return mWindowSize.y - yPos <= bottomMargin  // in bottom bar area
            || (mPickerExpanded && mWindowSize.y - yPos <= mHeightOfPickerExpand);
  }

  private boolean isCCBArea(float xPos) {
    // A hidden bar sets the width to 0, so no x matches then. A 120-wide bar matches x from 0 up
    // to just under 120.
    return xPos < mCCBWidth;
  }

  @Override
  public void onCommonCommandBarStateChange(StateChangeEvent event) {
    mCCBVisible = event.getVisible();
    // Width is kept only while the bar is visible, which collapses the command-bar strip to
    // nothing when it is hidden.
    mCCBWidth = mCCBVisible ? event.getWidth() : 0f;

    Log.d(TAG, "CommonCommandBar width changed to " + mCCBWidth + " visible = " + mCCBVisible);
  }

  public static boolean isCCBVisible() {
    return mCCBVisible;
  }

  @Override
  public void onActivePackageChanged(String uid) {
    MagicPenCanvasWindow magicPenWindow = mMagicPenCanvasWindow;
    if (magicPenWindow != null) {
      magicPenWindow.handlePackageChange(uid);
    }
  }

  void setupAcetateButton(CommonCommandBarManager ccbManager) {
    // Only in acetate mode. The global acetate button's visibility follows the ink setting, and a
    // persistent listener opens the canvas when that button id is pressed.
    if (isCcbAcetateMode()) {
      ccbManager.addButton("button_acetate_global");
      canvasWindow.changeCcbAcetateButtonVisibility(canvasWindow.isInkEnabledInSettings());

      ICommonCommandBarListener listener =
              buttonChangeEvent -> {
                if ("button_acetate_global".equals(buttonChangeEvent.getButtonId())) {
                  startAcetate();
                }
              };
      ccbManager.registerPersistent(this.context, listener);
    }
  }

  void unregisterCcb(CommonCommandBarManager ccbManager) {
    if (isCcbAcetateMode()) {
      // Mirrors setupAcetateButton's condition, so listeners are only unregistered when they were
      // registered.
      ccbManager.unregisterPersistentListeners(this);
    }
  }

  private void startAcetate() {
    // Does nothing while the canvas is already showing.
    if (canvasWindow.getIsShowing()) {
      return;
    }

    canvasWindow.showWindow(true, false);
  }

  private boolean isCcbAcetateMode() {
    return mIsCcbAcetate;
  }

  private boolean isCcbAcetateAllowed() {
    return BetaFeatureHelper.isFeatureEnabled(context, CCB_ACETATE_FEATURE_NAME);
  }

  /// user switch events monitoring
  UserObserver.UserSwitchListener userSwitchListener =
      new UserObserver.UserSwitchListener() {
        @Override
        public void onCurrentUserOn() {
          Log.d(TAG, "onCurrentUser On " + android.os.Process.myUserHandle());
          if (SMARTUserHandle.isDefaultUser()) {
            startAppDetector();
          }
          setInputFilter();
        }

        @Override
        public void onCurrentUserOff() {
          Log.d(TAG, "onCurrentUser Off " + android.os.Process.myUserHandle());
          if (SMARTUserHandle.isDefaultUser()) {
            stopAppDetector();
          }
        }
      };

  /**
   * Both stay null until registered, and onDestroy uses that as its unregister guard.
   */
  FGAppChangeReceiver _appChangeReceiver;
  ShowLobbyEntryEventReceiver _showEntryReceiver;
}

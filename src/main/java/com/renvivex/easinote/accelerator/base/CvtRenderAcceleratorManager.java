/*
 * Drives a native hardware-accelerated handwriting renderer through one lazily created instance
 * that forwards most calls to CvtRenderNativeInterface. init merges the config, loads the native
 * library, picks the frame buffer size and scale for the machine type, and opens the native
 * engine, retrying every 5 s on failure; only after success does it create the scale caches and
 * register the receivers. Callers then go setLayer, then setRenderable(true), then render or
 * prepareToRender/finishRender, and mStateCode gates most of these steps. When a scale other than
 * 1 is active, bitmaps and rectangles are scaled up before reaching native code, and the unscaled
 * originals are kept so dirty areas can be re-copied. Enabling rendering may also record the
 * display id or push DRM connector settings, and it broadcasts the change so other packages can
 * react.
 */
package com.renvivex.easinote.accelerator.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.renvivex.easinote.accelerator.base.listener.IOnRenderOccupierChanged;
import com.renvivex.easinote.accelerator.base.receive.PagerEyeCareChangeReceiver;
import com.renvivex.easinote.accelerator.base.receive.RenderOccupierChangedReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HwcRender Native 加速器
 */
class CvtRenderAcceleratorManager implements IRenderAcceleratorManager, IOnRenderOccupierChanged {

    public static final String TAG = "CvtRenderAccelerator";

    /**
     * A scale of 1 on both axes means no scaling; isScaled compares both factors against this
     * value.
     */
    private static final float DEFAULT_SCALE = 1f;

    public static final String LIB_ACCELERATOR_NAME = "accelerator_base";//当前业务的引擎库名称

    /**
     * Milliseconds before a queued cleanAll runs; render, renderEraser and prepareToRender cancel
     * a pending one, so it only fires if none of them follow within this delay.
     */
    public static final int DELAY_TIME_CLEAN_ALL = 200;

    /**
     * Milliseconds between native init attempts after a failure; mReInitRunnable calls init again,
     * which reschedules itself while it keeps failing.
     */
    public static final int DELAY_TIME_TRY_REINIT = 5000;

    public static final int INVALID_INT = -1;

    /**
     * Posts to the main looper, so the clean and reinit runnables always run on the main thread
     * whatever thread queued them.
     */
    private static Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static and kept across init calls so a retry or a second init reuses and updates the same
     * config; destroy sets it to null, which stops further retries and broadcasts.
     */
    private static RenderAcceleratorManagerConfig mMangerConfig;

    /**
     * Frame buffer size handed to native init and to the HWC init; stays -1 until init runs.
     */
    public int mFbWidth = INVALID_INT;
    public int mFbHeight = INVALID_INT;
    /**
     * Only set to 2 in init for a 9950 machine whose screen is 1920 wide; nothing in this class
     * sets them back to 1 afterwards.
     */
    private float mWidthScale = DEFAULT_SCALE;
    private float mHeightScale = DEFAULT_SCALE;
    /**
     * Current lifecycle state; setLayer, setRenderable and the render calls read it to refuse
     * calls made out of order, and error text is attached to it.
     */
    private StateCode mStateCode = StateCode.DEFAULT;
    /**
     * Result of the last native open; on a 9950 machine setRenderable clears it on disable and
     * opens the engine again on the next enable.
     */
    private boolean mIsInitSuccess = false;
    private IOnRenderOccupierChanged mOnRenderOccupierChanged;
    private PagerEyeCareChangeReceiver mEyeCareChangeReceiver;
    private RenderOccupierChangedReceiver mRenderOccupierChangedReceiver;
    /**
     * Set to the width and height scale in init; updateOriginalBitmapToScaledBitmap uses it to
     * scale each cropped piece.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * Unscaled layers recorded by setLayer while scaling is active, so render can copy dirty parts
     * of each original into its scaled copy.
     */
    private List<Layer> mOriginalLayers;
    /**
     * Scaled copy of each layer bitmap, keyed by layer index; this is the bitmap actually handed
     * to native code.
     */
    private Map<Integer/*layerIndex*/, Bitmap> mScaledLayerBitmapsCache;
    /**
     * Canvas drawing into the scaled bitmap of the same index, kept so render need not create one
     * per frame.
     */
    private Map<Integer/*layerIndex*/, Canvas> mScaledLayerCanvasCache;
    /**
     * The one instance; its hashCode is the handle passed to native init and native destroy, so
     * both calls refer to the same engine.
     */
    private static IRenderAcceleratorManager instance = null;
    /**
     * Reused between messages; its length is reset to 0 before each message is built.
     */
    private StringBuilder mStateCodeMsgBuilder;
    /**
     * True while the overlay window from notifyAndroidRender is on screen, so a second call in
     * that 200 ms does not add another window.
     */
    private boolean mHasWindowForNotifyAndroidRender;
    /**
     * Only created on 3588 5K machines; when non-null, setRenderable also initialises or exits the
     * HWC path.
     */
    private HandWritingJNI mHwcNative;
    /**
     * Display id recorded when rendering is enabled on 3588 machines; -1 means none recorded, and
     * isDisplayChanged and setConnectType compare against it.
     */
    private int mDisplayId = -1;

    /**
     * DRM connector type codes passed to CvtRenderNativeInterface.setConnectType.
     */
    public static final int DRM_MODE_CONNECTOR_DisplayPort = 10;
    public static final int DRM_MODE_CONNECTOR_HDMIA = 11;
    public static final int DRM_MODE_CONNECTOR_eDP = 14;
    /**
     * Connector descriptions indexed by connector id; each map may hold the keys connectorType,
     * isConnect and crtcId, read in setConnectType.
     */
    private List<Map<Object, Object>> mDisplayConnectorInfo;

    private CvtRenderAcceleratorManager() {
    }

    /**
     * Creates the instance on first call and returns the same object afterwards.
     */
    public static IRenderAcceleratorManager getInstance() {
        if (instance == null) {
            instance = new CvtRenderAcceleratorManager();
        }
        return instance;
    }

    /**
     * Clears with a null rect through clean, which does nothing unless the state is renderable.
     */
    private Runnable mCleanAllRunnable = new Runnable() {
        @Override
        public void run() {
            clean(null);
            Log.i(TAG, "mCleanAllRunnable");
        }
    };

    /**
     * Records whether the screen is 5120 by 2160 and, on 3588 5K machines, creates the HWC native
     * helper that setRenderable later drives.
     */
    private void deal5KHwc() {
        CvtConfigManager.getInstance().set5KMachine(is5KMachine());
        if (CvtConfigManager.getInstance().is35885kMachine()) {
            mHwcNative = new HandWritingJNI();
        }
    }

    @Override
    public boolean init(RenderAcceleratorManagerConfig mangerConfig) {
        if (mMangerConfig == null) {
            mMangerConfig = mangerConfig;
        } else {
            mMangerConfig.update(mangerConfig);
        }
        if (mMangerConfig.getContext() == null) {
            updateStateCode(StateCode.INIT_FAIL, "Fail to init accelerator of values bellow : ",
                    "mMangerConfig.context = " + mMangerConfig.getContext());
            return false;
        }
        // Runs first so the 5K flag and mHwcNative are in place before the freeze and engine
        // decisions below.
        deal5KHwc();
        // The freeze decision is both stored in the config and used to choose the engine name
        // passed to native init.
        boolean isNeedFreezeScreenBeforeRender = isNeedFreezeScreenBeforeRender();
        mMangerConfig.setScreenFreeze(isNeedFreezeScreenBeforeRender);
        String engineName = CvtConfigManager.getInstance().getEngineName(isNeedFreezeScreenBeforeRender);
        mMangerConfig.setEngineName(engineName);
        Log.i(TAG, "try to load engineName = " + engineName);
        boolean isLoadLibrary = loadLibrary(LIB_ACCELERATOR_NAME);
        if (!isLoadLibrary) {
            updateStateCode(StateCode.INIT_FAIL, "Fail to init accelerator of fail to loadLibrary which engineName = " + engineName);
            return false;
        }
        // Example: a 9950 screen 1920 wide gets scale 2, so strokes drawn at 1920 by 1080 map onto
        // the fixed 3840 by 2160 buffer; any other width keeps scale 1.
        if(CvtConfigManager.getInstance().is9950Machine()) {
            //9950 帧缓冲固定为 4K，1080 宽度时按 2 倍缩放
            if (getScreenWidth() == 1920) {
                mWidthScale = 2.0f;
                mHeightScale = 2.0f;
            }
            mMatrix.setScale(mWidthScale, mHeightScale);
            mFbWidth = 3840;
            mFbHeight = 2160;
        }else {
            mFbWidth = getScreenWidth();
            mFbHeight = getScreenHeight();
        }

        // Removing any queued retry first keeps at most one retry pending even when init fails
        // repeatedly.
        mIsInitSuccess = initNative(mangerConfig);
        if (!mIsInitSuccess) {
            Log.i(TAG, "Fail to init and try to reinit");
            mMainHandler.removeCallbacks(mReInitRunnable);
            mMainHandler.postDelayed(mReInitRunnable, DELAY_TIME_TRY_REINIT);
            return false;
        }

        // The scale caches exist only after a successful open; isScaled needs them non-null, so
        // before this every call passes coordinates unscaled.
        initScaledResources();
        initEyeCare();
        initRenderOccupierListener();
        CvtRenderNativeInterface.setEnableTransparentMode(mMangerConfig.isEnableTransparentMode());
        updateStateCode(StateCode.INIT_SUCCESS);
        Log.i(TAG, "init success ");
        // Clearing the recorded display forces the next enable on 3588 to query the display again.
        mDisplayId = -1;
        return true;
    }

    /**
     * Only 3588 machines listen for render occupier changes; elsewhere
     * mRenderOccupierChangedReceiver stays null.
     */
    private void initRenderOccupierListener() {
        if (!CvtConfigManager.getInstance().is3588Machine()) {
            return;
        }
        mRenderOccupierChangedReceiver = RenderOccupierChangedReceiver.registerMe(mMangerConfig.getContext(), this);

    }

    private void initScaledResources() {
        mScaledLayerBitmapsCache = new HashMap<>();
        mScaledLayerCanvasCache = new HashMap<>();
        mOriginalLayers = new ArrayList<>();
    }

    /**
     * Drops the scale caches and the references held by each original layer; afterwards isScaled
     * returns false, so later calls pass coordinates unscaled.
     */
    private void destroyScaledResources() {
        if (mScaledLayerBitmapsCache == null) {
            return;
        }
        for (Integer index : mScaledLayerBitmapsCache.keySet()) {
            if (mScaledLayerBitmapsCache.containsKey(index)) {
                Bitmap bitmap = mScaledLayerBitmapsCache.get(index);
            }
        }
        mScaledLayerBitmapsCache = null;
        mScaledLayerCanvasCache = null;

        for (Layer originalLayer : mOriginalLayers) {
            originalLayer.mBitmap = null;
            originalLayer.mBounds = null;
        }
        mOriginalLayers = null;
    }

    /**
     * On 811 machines the register tool is installed from assets and its path passed to native;
     * other machines pass null. With eraser mode configured, eraser setup runs only if native init
     * succeeded, since && stops at the first false.
     */
    private boolean initNative(RenderAcceleratorManagerConfig mangerConfig) {
        String regToolPath = null;
        if(CvtConfigManager.getInstance().is811Machine()) {
            AssetsManager.getInstance().installRegTool(mangerConfig.getContext());
            regToolPath = AssetsManager.getInstance().getRegToolPath(mangerConfig.getContext());
        }
        Log.i(TAG, " try to open :"
                + " mMangerConfig.isDebug()=" + mMangerConfig.isDebug()
                + " mFbWidth=" + mFbWidth
                + " mFbHeight=" + mFbHeight
                + " mMangerConfig.getPlayers()="
                + " mWidthScale=" + mWidthScale
                + " mHeightScale=" + mHeightScale
                + " isScaled()=" + isScaled()
                + " getPlayers()=" + mMangerConfig.getPlayers()
                + " mMangerConfig.isEnableDoubleBufferFlip()=" + mMangerConfig.isEnableDoubleBufferFlip()
                + " regTool=" + regToolPath
                + " mMangerConfig.isScreenFreeze()=" + mMangerConfig.isScreenFreeze()
                + " instance.hashCode()=" + instance.hashCode()
        );

        boolean isInit = CvtRenderNativeInterface.init(mMangerConfig.getEngineName(), mMangerConfig.isScreenFreeze(), mMangerConfig.isDebug(),
                mFbWidth, mFbHeight, mMangerConfig.getPlayers(), regToolPath, instance.hashCode());
        if (mMangerConfig.isUseEraserMode()) {
            isInit = isInit && getInstance().initEraserMode(mMangerConfig.getForegroundLayerIndex(), mMangerConfig.getEraserLayerIndex());
        }
        return isInit;
    }

    /**
     * Registers for eye care changes and checks the current eye care data once so the initial
     * state is applied without waiting for a change.
     */
    private void initEyeCare() {
        mEyeCareChangeReceiver = new PagerEyeCareChangeReceiver();
        mEyeCareChangeReceiver.registerSelf(mMangerConfig.getContext());
        mEyeCareChangeReceiver.checkPaperEyeCareDataChange();
    }

    /**
     * Unregistering needs the config's context, so the receiver is kept when the config is already
     * gone.
     */
    private void destroyEyeCare() {
        if (mEyeCareChangeReceiver != null) {
            if (mMangerConfig != null) {
                mEyeCareChangeReceiver.unregisterSelf(mMangerConfig.getContext());
                mEyeCareChangeReceiver = null;
            }
        }
    }

    private void destroyNative() {
        CvtRenderNativeInterface.destroy(instance.hashCode());
    }

    /**
     * Sets the state first so the message is attached to the new state rather than the old one.
     */
    private void updateStateCode(StateCode statusCode, String... msg) {
        mStateCode = statusCode;
        updateStateCodeMsg(msg);
    }

    /**
     * Only non-empty messages are logged, but the message is always stored on the current state.
     */
    private void updateStateCodeMsg(String... msg) {
        String stateCodeMsg = generateStateCodeMsg(msg);
        if (!TextUtils.isEmpty(stateCodeMsg)) {
            Log.e(TAG, stateCodeMsg);
        }
        mStateCode.setMsg(stateCodeMsg);
    }

    /**
     * Each part is followed by a newline, so ("a", "b") gives "a\nb\n"; a null array gives "". A
     * new String is returned so reusing the builder later does not change it.
     */
    private String generateStateCodeMsg(String... msg) {
        if (msg == null) {
            return "";
        }
        if (mStateCodeMsgBuilder == null) {
            mStateCodeMsgBuilder = new StringBuilder();
        } else {
            mStateCodeMsgBuilder.setLength(0);
        }
        for (String str : msg) {
            mStateCodeMsgBuilder.append(str);
            mStateCodeMsgBuilder.append("\n");
        }
        return new String(mStateCodeMsgBuilder);
    }

    /**
     * Reads the application display metrics; requires a stored config with a context.
     */
    private int getScreenWidth() {
        return mMangerConfig.getContext().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        return mMangerConfig.getContext().getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public boolean destroy() {
        if (!mStateCode.isInitSuccess()) {
            updateStateCodeMsg("fail to call destroy : try to call init first");
            return false;
        }
        destroyNative();
        destroyEyeCare();
        destroyScaledResources();

        //注销渲染占用变化广播
        RenderOccupierChangedReceiver.unregister(mMangerConfig.getContext(), mRenderOccupierChangedReceiver);

        if (mMangerConfig != null) {
            mMangerConfig.destroy();
        }

        updateStateCode(StateCode.DEFAULT, "");
        updateStateCode(StateCode.DESTROYED);
        mMangerConfig = null;
        Log.i(TAG, "has destroy");
        return true;
    }

    @Override
    public boolean cleanAll() {
        mMainHandler.removeCallbacks(mCleanAllRunnable);
        mMainHandler.postDelayed(mCleanAllRunnable, DELAY_TIME_CLEAN_ALL);
        return true;
    }

    @Override
    public boolean cleanAllImmediately() {
        mMainHandler.removeCallbacks(mCleanAllRunnable);
        mCleanAllRunnable.run();
        return true;
    }

    private Runnable mReInitRunnable = new Runnable() {
        @Override
        public void run() {
            // After destroy the config is null, so a retry still queued does nothing.
            if (mMangerConfig == null || mMangerConfig.getContext() == null) {
                return;
            }
            Log.i(TAG, "do reinit");
            init(mMangerConfig);
        }
    };

    @Override
    public boolean setLayer(int layerIndex, int x, int y, Bitmap bitmap) {
        if (bitmap == null) {
            updateStateCodeMsg("fail to call setLayer : bitmap is null ");
            return false;
        }
        if (isScaled()) {
            Layer originalLayer = getLayerByIndex(layerIndex);
            if (originalLayer.mBounds == null) {
                originalLayer.mBounds = new Rect();
            }
            originalLayer.mBounds.left = x;
            originalLayer.mBounds.top = y;
            originalLayer.mBounds.right = originalLayer.mBounds.left + bitmap.getWidth();
            originalLayer.mBounds.bottom = originalLayer.mBounds.top + bitmap.getHeight();
            originalLayer.mBitmap = bitmap;
            bitmap = resizeBitmap(bitmap, mWidthScale, mHeightScale);
            x = (int) (x * mWidthScale);
            y = (int) (y * mHeightScale);
            mScaledLayerBitmapsCache.put(layerIndex, bitmap);
            // A fresh canvas replaces any earlier one for this index, since the scaled bitmap is
            // new on every call.
            mScaledLayerCanvasCache.put(layerIndex, new Canvas(bitmap));
        }
        CvtRenderNativeInterface.setLayer(layerIndex, x, y, bitmap);
        if (!mStateCode.hasSetLayer()) {
            updateStateCode(StateCode.HAD_SET_LAYER);
        }
        return true;
    }

    /**
     * Linear search by index; a missing index gets a new layer appended, so this never returns
     * null. Needs the layer list created by init.
     */
    public Layer getLayerByIndex(int layerIndex) {
        Layer result = null;
        for (Layer layer : mOriginalLayers) {
            if (layer.index == layerIndex) {
                result = layer;
                break;
            }
        }
        if (result == null) {
            result = new Layer();
            result.index = layerIndex;
            mOriginalLayers.add(result);
        }
        return result;
    }

    /**
     * Both a non-unit scale and the caches created by a successful init are required; before init
     * or after destroy every call passes values unscaled.
     */
    private boolean isScaled() {
        boolean isScale = !(Float.compare(mWidthScale, DEFAULT_SCALE) == 0 && Float.compare(mHeightScale, DEFAULT_SCALE) == 0);
        boolean isInited = mOriginalLayers != null && mScaledLayerBitmapsCache != null && mScaledLayerCanvasCache != null;
        return isScale && isInited;
    }

    /**
     * Returns a new filtered bitmap covering the whole source at the given scale; the source is
     * left as it was.
     */
    private static Bitmap resizeBitmap(Bitmap bitmap, float scaleWidth, float scaleHeight) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight); //长和宽放大缩小的比例
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizeBitmap;
    }

    @Override
    public boolean setLayerRenderBounds(int layerIndex, Rect rect) {
        if (rect == null) {
            updateStateCodeMsg("fail to call setLayerRenderBounds, rect =null");
            return false;
        }
        Rect boundRect = rect;
        if (isScaled()) {
            boundRect = scaleRect(rect);
        }
        boolean isSuccess = CvtRenderNativeInterface.setLayerRenderBounds(layerIndex, boundRect);
        if (isSuccess) {
            String msg = "Success to  call setLayerRenderBounds, rect = " + boundRect.toShortString();
            updateStateCodeMsg(msg);
        } else {
            updateStateCodeMsg("fail to call setLayerRenderBounds");
        }
        return isSuccess;
    }

    @Override
    public boolean recycleLayer(int layerIndex) {
        if (!mStateCode.hasSetLayer()) {
            updateStateCodeMsg("fail to call recycleLayer : try to call setLayer first ");
            return false;
        }
        CvtRenderNativeInterface.recycleLayer(layerIndex);
        Log.i(TAG, "recycleLayer index=" + layerIndex);
        return true;
    }

    @Override
    public boolean render(Rect dirtyRect, boolean clean) {
        if (dirtyRect == null || dirtyRect.isEmpty()) {
            updateStateCodeMsg("fail to call render, dirtyRect is invalid");
            return false;
        }
        if (!mStateCode.isRenderable()) {
            updateStateCodeMsg("fail to call render : try to call setRenderable first ");
            return false;
        }
        if (isScaled()) {
            Rect scaledDirtyRect = scaleRect(dirtyRect);
            updateOriginalBitmapToScaledBitmap(dirtyRect);
            dirtyRect = scaledDirtyRect;
        }
        mMainHandler.removeCallbacks(mCleanAllRunnable);
        CvtRenderNativeInterface.render(dirtyRect, clean);
        return true;
    }

    /**
     * For each layer overlapping the dirty rect, the overlapping part is cut from the original and
     * scaled with mMatrix. Crop offsets are layer-local: bounds left 100 and overlap left 150 crop
     * from x=50. The result is drawn into the scaled copy at the scaled layer-local crop offset.
     */
    private void updateOriginalBitmapToScaledBitmap(Rect dirtyRect) {
        for (Layer layer : mOriginalLayers) {
            int layerIndex = layer.index;
            Rect intersectRect = new Rect();
            // setIntersect returns false when the dirty rect and the layer bounds do not overlap,
            // and then the layer is skipped.
            boolean isValid = intersectRect.setIntersect(dirtyRect, layer.mBounds);
            if (!isValid || dirtyRect.isEmpty()) {
                continue;
            }
            Rect scaledDirtyRect = scaleRect(dirtyRect);
            Bitmap originalBitmap = layer.mBitmap;
            Bitmap scaledBitmap = mScaledLayerBitmapsCache.get(layerIndex);
            Canvas scaledCanvas = mScaledLayerCanvasCache.get(layerIndex);
            // Layers whose original or scaled bitmap is missing or recycled, or that have no
            // canvas, are skipped instead of drawn.
            if (originalBitmap != null && !originalBitmap.isRecycled() && scaledBitmap != null && !scaledBitmap.isRecycled() && scaledCanvas != null) {
                // Example at scale 2: an overlap 100 wide and 40 high is cut out and scaled to 200
                // by 80 before drawing.
                Bitmap bitmap = Bitmap.createBitmap(originalBitmap, intersectRect.left - layer.mBounds.left, intersectRect.top - layer.mBounds.top, intersectRect.width(), intersectRect.height(), mMatrix, true);
                scaledCanvas.drawBitmap(bitmap, (intersectRect.left - layer.mBounds.left) * mWidthScale, (intersectRect.top - layer.mBounds.top) * mHeightScale, null);
            }
        }
    }

    /**
     * Coordinates are multiplied and truncated toward zero: (10, 20, 31, 41) at scale 1.5 gives
     * (15, 30, 46, 61). A null source returns null.
     */
    private Rect scaleRect(Rect source) {
        float scaleX = mWidthScale;
        float scaleY = mHeightScale;
        if (source == null) {
            return null;
        }
        int left = (int) (source.left * scaleX);
        int top = (int) (source.top * scaleY);
        int right = (int) (source.right * scaleX);
        int bottom = (int) (source.bottom * scaleY);
        return new Rect(left, top, right, bottom);
    }

    @Override
    public boolean renderEraser(Rect dirtyRect, Rect lastRect) {
        if (dirtyRect == null || dirtyRect.isEmpty()) {
            updateStateCodeMsg("fail to call renderEraser, lastRect is invalid");
            return false;
        }
        if (!mStateCode.isRenderable()) {
            updateStateCodeMsg("fail to call render : try to call setRenderable first ");
            return false;
        }
        if (isScaled()) {
            Rect scaledDirtyRect = scaleRect(dirtyRect);
            updateOriginalBitmapToScaledBitmap(dirtyRect);
            dirtyRect = scaledDirtyRect;
            Rect scaledLastRect = scaleRect(lastRect);
            updateOriginalBitmapToScaledBitmap(lastRect);
            lastRect = scaledLastRect;
        }
        mMainHandler.removeCallbacks(mCleanAllRunnable);
        CvtRenderNativeInterface.renderEraser(dirtyRect, lastRect);
        return true;
    }

    @Override
    public boolean render(Rect dirtyRect) {
        return render(dirtyRect, false);
    }

    @Override
    public StateCode getCurrentStateCode() {
        return mStateCode;
    }

    /**
     * 开启或关闭渲染；未设置图层或开启失败时返回 false
     */
    @Override
    public boolean setRenderable(boolean enable) {
        if (!mStateCode.hasSetLayer()) {
            updateStateCodeMsg("fail to call setRenderable : try to call setLayer first ");
            return false;
        }
        // The state changes before the native call. On disable, clean runs while the state is
        // still renderable, because clean refuses otherwise, and only then drops to HAD_SET_LAYER.
        if (enable) {
            updateStateCode(StateCode.RENDERABLE);
        } else {
            clean(null);
            updateStateCode(StateCode.HAD_SET_LAYER);
        }

        if (enable) {
            // 3588 5K machines only record the display id on API 30 and up; other 3588 machines
            // push DRM connector settings for the current display.
            if (CvtConfigManager.getInstance().is35885kMachine()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Display display = getContext().getDisplay();
                    mDisplayId = display.getDisplayId();
                }
            } else if (CvtConfigManager.getInstance().is3588Machine()) {
                //3588 机型按当前屏幕重新设置 drm 连接参数
                setConnectType();
            }
        }

        // A failure is only reported when enabling; disabling continues whatever native returns.
        boolean isOpen = CvtRenderNativeInterface.enableRender(enable);

        if (enable && !isOpen) {
            updateStateCodeMsg("enableRender fail");
            return false;
        }

        // HWC path on 3588 5K: the pipeline id is the display layer stack read by reflection on
        // API 30 and up, else -1. A return of 0 from init means failure; otherwise a non-zero
        // frame buffer address is handed to native code.
        if (mHwcNative != null) {
            if (enable) {
                int pipelineID = -1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Display display = getContext().getDisplay();
                    Object layerStackObj = HandWritingJNI.invokeMethodNoParameter(display, "getLayerStack");
                    if (layerStackObj != null) {
                        pipelineID = (int) layerStackObj;
                    }
                }
                int ret = mHwcNative.init(new Rect(0, 0, mFbWidth, mFbHeight),
                        mFbWidth, mFbHeight, mFbWidth, mFbHeight, pipelineID);
                if (ret == 0) {
                    //init fail
                    updateStateCodeMsg("fail to call setRenderable : hwc init error");
                    return false;
                } else {
                    long phy = mHwcNative.native_getFBAddr();
                    Log.d(TAG, "setRenderable native_getFBAddr:" + phy);
                    if (phy != 0) {
                        CvtRenderNativeInterface.setFBAddr(phy);
                    }

                }
            } else {
                // Disabling shuts the HWC path down.
                mHwcNative.exit();
            }
        }

        if (CvtConfigManager.getInstance().is9950Machine()) {
            //9950 开启渲染时若之前初始化失败则重新初始化
            if (enable && !mIsInitSuccess) {
                mIsInitSuccess = initNative(mMangerConfig);
            }
            // Marking init as not done makes the next enable on a 9950 machine open the native
            // engine again.
            if (!enable && mIsInitSuccess) {
                mIsInitSuccess = false;
            }
        }
        Log.i(TAG, "setRenderable enable=" + enable);
        // Broadcast only after the native steps succeeded.
        notifyRenderOccupierChanged(enable);
        return true;
    }

    /**
     * 分发给外部应用自己绘制状态的变化
     *
     * @param enable
     */
    private void notifyRenderOccupierChanged(boolean enable) {
        //未初始化不继续分发
        if (mMangerConfig == null || mMangerConfig.getContext() == null) {
            // Nothing is broadcast before init or after destroy.
            return;
        }
        //重新向外部分发开启重新自己渲染，并且告知当前白板应用的包名
        final Context context = mMangerConfig.getContext();
        final String packageNameSelf = context.getPackageName();
        // Carries this app's package name and the new enable flag as extras so receivers can tell
        // which package holds rendering.
        Intent intent = new Intent("com.renvivex.easinote.accelerator.base.RENDER_OCCUPIER_CHANGED");
        intent.putExtra("render_package", packageNameSelf)
                .putExtra("render_enable", enable);
        context.sendBroadcast(intent);
    }

    @Override
    public boolean prepareToRender() {
        if (!mStateCode.isRenderable()) {
            updateStateCodeMsg("fail to call prepareToRender : try to call setRenderable first ");
            return false;
        }
        mMainHandler.removeCallbacks(mCleanAllRunnable);
        isNeedFreezeScreenBeforeRender();
        CvtRenderNativeInterface.prepareToRender();
        return true;
    }

    @Override
    public boolean finishRender() {
        // Needs a renderable state; native finishes the frame before the freeze check runs.
        if (!mStateCode.isRenderable()) {
            updateStateCodeMsg("fail to call finishRender : try to call setRenderable first ");
            return false;
        }
        CvtRenderNativeInterface.finishRender();
        isNeedFreezeScreenBeforeRender();

        return true;
    }

    @Override
    public boolean setForbidRenderLocation(List<Rect> rects) {
        if (!mStateCode.hasSetLayer()) {
            updateStateCodeMsg("fail to call setForbidRenderLocation : try to call setLayer first ");
            return false;
        }
        if (rects == null) {
            rects = new ArrayList<>();
        }
        if (isScaled()) {
            if (rects != null && rects.size() > 0) {
                List<Rect> scaledRects = new ArrayList<>();
                for (Rect rect : rects) {
                    scaledRects.add(scaleRect(rect));
                }
                rects = scaledRects;
            }
        }
        CvtRenderNativeInterface.setForbidRenderLocation(rects);
        return true;
    }

    @Override
    public boolean setRenderAreaForPlayer(int playerType, Rect rect) {
        Rect src = isScaled() ? scaleRect(rect) : rect;
        CvtRenderNativeInterface.setRenderAreaForPlayer(playerType, src);
        return true;
    }

    @Override
    public boolean setRenderBounds(Rect rect) {
        // No state check; scaled like setRenderAreaForPlayer.
        Rect src = isScaled() ? scaleRect(rect) : rect;
        CvtRenderNativeInterface.setRenderBounds(src);
        return true;
    }

    @Override
    public boolean initEraserMode(int foreGroundIndex, int eraserBitmapIndex) {
        CvtRenderNativeInterface.initEraserMode(foreGroundIndex, eraserBitmapIndex);
        return true;
    }

    @Override
    public boolean setEraserMode(Boolean mode, int foreGroundIndex, int eraserBitmapIndex) {
        CvtRenderNativeInterface.setEraserMode(mode, foreGroundIndex, eraserBitmapIndex);
        return true;
    }

    @Override
    public boolean lockScreen(boolean lock) {
        // Sets the message straight on the state, so unlike updateStateCodeMsg nothing is logged.
        if (!mStateCode.hasSetLayer()) {
            mStateCode.setMsg("fail to call lockScreen : try to call setLayer first ");
            return false;
        }

        if (lock) {
            CvtRenderNativeInterface.lock();
        } else {
            CvtRenderNativeInterface.unlock();
        }

        return true;
    }

    @Override
    public boolean reIndexLayer(int oldIndex, int newIndex) {
        CvtRenderNativeInterface.reIndexLayer(oldIndex, newIndex);
        return true;
    }

    /**
     * Precedence: a platform that must freeze wins, then a platform that must not, then an 811
     * machine with AFBC compression on returns false, and otherwise the config flag decides.
     */
    private boolean isNeedFreezeScreenBeforeRender() {
        if (CvtConfigManager.getInstance().isPlatFormNeedFreezeScreenBeforeRender()) {
            return true;
        }
        if (CvtConfigManager.getInstance().isPlatFormNeedNotFreezeScreenBeforeRender()) {
            return false;
        }
        if (CvtConfigManager.getInstance().is811Machine()) {
            boolean isAFBCCompressEnable = isAFBCCompressEnable();
            if (isAFBCCompressEnable) {
                Log.e(TAG, "AFBCCompress is enable, can not use ScreenFreeze");
                return false;
            }
        }
        return mMangerConfig.isScreenFreeze();
    }

    @Override
    public boolean clean(Rect dirtyRect) {
        if (!mStateCode.isRenderable()) {
            mStateCode.setMsg("fail to call clean : try to call setRenderable first ");
            return false;
        }
        dirtyRect = isScaled() ? scaleRect(dirtyRect) : dirtyRect;
        CvtRenderNativeInterface.clean(dirtyRect);

        //Amlogic 非 982 机型清屏后关闭渲染
        if (CvtConfigManager.getInstance().isAmlogic() && !CvtConfigManager.getInstance().is982Machine()) {
            CvtRenderNativeInterface.enableRender(false);
        }
        return true;
    }

    @Override
    public boolean cleanWhenRender(Rect dirtyRect) {
        if (!mStateCode.isRenderable()) {
            mStateCode.setMsg("fail to call cleanWhenRender : try to call setRenderable first ");
            return false;
        }
        dirtyRect = isScaled() ? scaleRect(dirtyRect) : dirtyRect;
        CvtRenderNativeInterface.clean(dirtyRect);
        return true;
    }

    @Override
    public boolean setEnableTransparentMode(boolean enable) {
        Log.i(TAG, "setEnableTransparentMode = " + enable);
        CvtRenderNativeInterface.setEnableTransparentMode(enable);
        return true;
    }


    /**
     * An empty name or a library that cannot be linked returns false with a message on the state;
     * the link error is caught and logged instead of thrown.
     */
    private boolean loadLibrary(String libName) {
        if (TextUtils.isEmpty(libName)) {
            updateStateCodeMsg("Load library error: libraryName is empty");
            return false;
        }
        try {
            System.loadLibrary(libName);
            return true;
        } catch (UnsatisfiedLinkError e) {
            updateStateCodeMsg("Load library error: libraryName=" + libName);
            Log.e(TAG, "UnsatisfiedLinkError->", e);
            return false;
        }
    }

    /**
     * Reads the system property with default "false"; only the exact text "true" counts as
     * enabled.
     */
    private boolean isAFBCCompressEnable() {
        String result = (String) CvtConfigManager.getSystemProperties("persist.sys.afbc_compress", "false");
        return "true".equals(result);
    }

    /**
     * Adds a full screen, untouchable, unfocusable, almost transparent window for 200 ms and then
     * removes it. Alpha is 0 on 982 and A1516 machines and 0.01 elsewhere; nothing is added when
     * the window service is missing or a window is already shown.
     */
    private void notifyAndroidRender(Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return;
        }
        if (!mHasWindowForNotifyAndroidRender) {
            mHasWindowForNotifyAndroidRender = true;
            final View view = new View(context.getApplicationContext());
            view.setBackgroundColor(Color.WHITE);
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.dimAmount = 0.0f;
            params.format = PixelFormat.TRANSPARENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;

            if (CvtConfigManager.getInstance().is982Machine() || CvtConfigManager.getInstance().isA1516Machine()) {
                params.alpha = 0;
            } else {
                params.alpha = 0.01f;
            }

            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            wm.addView(view, params);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHasWindowForNotifyAndroidRender = false;
                    wm.removeViewImmediate(view);
                }
            }, 200);
        }
    }

    @Override
    public Context getContext() {
        if (mMangerConfig != null && mMangerConfig.getContext() != null) {
            return mMangerConfig.getContext();
        }
        return null;
    }

    @Override
    public void setColorMatrix(float[] colorMatrix){
        CvtRenderNativeInterface.setColorMatrix(colorMatrix);
    }
    @Override
    public void setConnectType(int connectType){
        CvtRenderNativeInterface.setConnectType(connectType);
    }

    @Override
    public boolean isDisplayChanged(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Display display = getContext().getDisplay();
            if(mDisplayId != display.getDisplayId()){
                return true;
            }
        }
        return false;
    }

    /**
     * 查询drm信息，设置硬件加速占屏策略需要的参数
     */
    private void setConnectType(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Display display = getContext().getDisplay();
            // The same display is skipped unless this is a 3588 box, which re-queries every time.
            if (mDisplayId == display.getDisplayId() && !CvtConfigManager.is3588Box()) {
                return;
            }
            mDisplayId = display.getDisplayId();
            String strHws = display.toString();
            String localStr = "local";
            // Example: if the display text holds "local", one separator and then "1", the
            // connector id is 1; only one digit is read.
            int localIndex = strHws.indexOf(localStr);
            //跳过 "local" 后的一个分隔字符取连接器编号
            String localIndexPaser = strHws.substring(localIndex + localStr.length() + 1, localIndex + localStr.length() + 2);
            int localConnectorID = 0;
            try {
                localConnectorID = Integer.valueOf(localIndexPaser);
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException:" + e);
                // A non-digit after "local" falls back to the default connector settings.
                setDefaultConnectType();
                return;
            }

            boolean isConnect = false;
            String connectorType = null;
            String crtcId = null;
            // The connector id is used directly as the list index.
            Map drmInfo = getDisplayConnector(localConnectorID);
            if (drmInfo != null && drmInfo.containsKey("connectorType")) {
                connectorType = (String)drmInfo.get("connectorType");
                isConnect = (Boolean)drmInfo.get("isConnect");
            }

            //local0 无效或未连接时改用 1 号连接器信息
            if (connectorType == null || !isConnect) {
                // Only id 0 falls back to connector 1; other ids go on to the checks below with
                // what they found.
                if (localConnectorID == 0) {
                    drmInfo = getDisplayConnector(1);
                    if (drmInfo != null && drmInfo.containsKey("connectorType")) {
                        isConnect = (Boolean) drmInfo.get("isConnect");
                    } else {
                        setDefaultConnectType();
                        return;
                    }
                }
            }

            if (drmInfo == null) {
                setDefaultConnectType();
                return;
            }

            // connectorType is read again because drmInfo may now be connector 1.
            connectorType = (String)drmInfo.get("connectorType");
            if (connectorType == null) {
                setDefaultConnectType();
                return;
            }

            crtcId = (String)drmInfo.get("crtcId");
            // crtcId is read as text and parsed to an int before use.
            int drmCrtcId = Integer.valueOf(crtcId);
            Log.d(TAG, "isConnected:" + isConnect
                    + ",connectType:" + connectorType
                    + ",crtcID:" + drmCrtcId);

            // A connector reported as not connected uses the default settings.
            if (!isConnect) {
                setDefaultConnectType();
                return;
            }

            // Sends the CRTC id first, then the connector type and connector id parsed from the
            // type name.
            CvtRenderNativeInterface.setDRMCrtcID(drmCrtcId);
            setConnectorTypeAndID(connectorType);

        }
    }

    /**
     * Both DRM ids become -1; the connector type is HDMI-A on a 3588 box and eDP otherwise.
     */
    private void setDefaultConnectType(){
        CvtRenderNativeInterface.setDRMConntectorID(-1);
        CvtRenderNativeInterface.setDRMCrtcID(-1);
        if (CvtConfigManager.is3588Box()) {
            CvtRenderNativeInterface.setConnectType(DRM_MODE_CONNECTOR_HDMIA);
        } else {
            CvtRenderNativeInterface.setConnectType(DRM_MODE_CONNECTOR_eDP);
        }
    }

    /**
     * Returns null when no info was set or the list is empty; an id past the end of a non-empty
     * list throws IndexOutOfBoundsException from List.get.
     */
    private Map getDisplayConnector(int id) {
        if (mDisplayConnectorInfo != null && !mDisplayConnectorInfo.isEmpty()) {
            return mDisplayConnectorInfo.get(id);
        }
        return null;
    }

    /**
     * The name is split on '-': the first part picks the type and the last part is the connector
     * id. Example: "HDMI-A-1" gives HDMI-A with id 1, and "DP-2" gives DisplayPort with id 2. An
     * unknown prefix falls back to eDP, and a non-numeric last part gives id -1.
     */
    private void setConnectorTypeAndID(String connectorType) {
        int connectType = 0;
        int connectID = 0;
        String[] entry = connectorType.split("-");
        if (entry[0].equals("HDMI")) {
            connectType = DRM_MODE_CONNECTOR_HDMIA;
        } else if (entry[0].equals("eDP")) {
            connectType = DRM_MODE_CONNECTOR_eDP;
        } else if (entry[0].equals("DP")) {
            connectType = DRM_MODE_CONNECTOR_DisplayPort;
        } else {
            connectType = DRM_MODE_CONNECTOR_eDP;
        }
        try {
            connectID = Integer.valueOf(entry[entry.length - 1]);
        } catch (NumberFormatException e) {
            Log.e(TAG, "getConnectorType NumberFormatException:" + e);
            connectID = -1;
        }
        Log.d(TAG, "setConnectType connectType:" + connectType + ",connectID:" + connectID);
        CvtRenderNativeInterface.setConnectType(connectType);
        CvtRenderNativeInterface.setDRMConntectorID(connectID);

    }
    @Override
    public void drawBitmapToFullScreen(Bitmap bitmap){
        CvtRenderNativeInterface.drawBitmapToFullScreen(bitmap);
    }

    @Override
    public void onRenderOccupierChanged(String packageName, boolean enable) {
        //未初始化，不处理
        if (mMangerConfig == null || mMangerConfig.getContext() == null) {
            return;
        }
        //设置变更监听回调
        if (mOnRenderOccupierChanged != null) {
            mOnRenderOccupierChanged.onRenderOccupierChanged(packageName, enable);
        }
        String renderSelf = mMangerConfig.getContext().getPackageName();
        Log.d("Note", "packageName: (" + renderSelf + ", " + packageName + ")");
        //若包名为空，不处理
        if (renderSelf == null) {
            return;
        }
        if (!renderSelf.equals(packageName)) {
            if (getCurrentStateCode().isRenderable()) {
                updateStateCode(StateCode.HAD_SET_LAYER);
            }
        }
    }

    @Override
    public void setOnRenderChangedListener(IOnRenderOccupierChanged onRenderChangedListener) {
        this.mOnRenderOccupierChanged = onRenderChangedListener;
    }

    /**
     * True only for a screen of exactly 5120 by 2160 pixels.
     */
    private boolean is5KMachine() {
        return getScreenWidth() == 5120 && getScreenHeight() == 2160;
    }

    @Override
    public void setDisplayConnectorInfo(List<Map<Object, Object>> info){
        mDisplayConnectorInfo = info;
    }

}

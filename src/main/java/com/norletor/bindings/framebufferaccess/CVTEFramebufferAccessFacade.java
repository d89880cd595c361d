/*
 * Wraps a render accelerator manager as one shared, reference-counted IDirectFramebufferAccess.
 * Each initialize call adds to a count and the first builds the instance; each destroy removes one
 * count and only the call that reaches zero tears the manager down, so every initialize needs a
 * matching destroy. On a machine where is9950Machine holds, the screen is 1920 pixels wide and
 * library scaling is off, a bypass mode sends setLayer, render and clean to
 * CvtRenderNativeInterface and the coordinate mapper doubles coordinates. Otherwise calls go to
 * the manager, and setLayer records its arguments per layer so beginFinishRender can apply them
 * once more.
 */
package com.norletor.bindings.framebufferaccess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.renvivex.easinote.accelerator.base.CvtConfigManager;
import com.renvivex.easinote.accelerator.base.CvtRenderNativeInterface;
import com.renvivex.easinote.accelerator.base.IRenderAcceleratorManager;
import com.renvivex.easinote.accelerator.base.RenderAcceleratorManagerConfig;
import com.renvivex.easinote.accelerator.base.RenderAcceleratorManagerFactory;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public class CVTEFramebufferAccessFacade implements IDirectFramebufferAccess {
    static final String LOG_TAG = "CVTEFramebufferAccessFacade";
    /**
     * Counts outstanding initialize calls and doubles as the lock guarding creation and teardown
     * of the shared instance.
     */
    private static AtomicInteger _instanceRefCount = new AtomicInteger(0);
    /**
     * Null before the first initialize and again after the destroy that brings the count to zero.
     */
    private static CVTEFramebufferAccessFacade _instance;
    DirectFramebufferCoordinateMapper _coordinateMapper;
    private RenderAcceleratorManagerFactory.AcceleratorType mAcceleratorType = RenderAcceleratorManagerFactory.AcceleratorType.CVTRender;
    private IRenderAcceleratorManager _renderAcceleratorManager;
    private boolean _isInitialized;
    /**
     * Whether the CVTe library's framebuffer scaling is bypassed and layers are drawn
     * through the native interface with a framebuffer scaler of 2.
     */
    private boolean _bypassCVTeLibraryFramebufferScaling = false;
    private int _screenWidth = 0;
    private int _screenHeight = 0;
    private boolean _enableCVTeLibraryFramebufferScaling = false;
    /**
     * Layers are recorded by index straight into the array, so outside bypass mode a layerIndex
     * outside 0 to 9 throws ArrayIndexOutOfBoundsException in setLayer and beginFinishRender.
     */
    final int MAX_LAYERS = 10;
    private SetLayerParams[] _lastSetLayerParameters = new SetLayerParams[MAX_LAYERS];

    /**
     * Per instance, so an instance built after a teardown sets up the dummy layer again on its
     * first setLayer.
     */
    boolean _firstSetLayerCall = true;
    private Bitmap _dummyBitmap;

    CVTEFramebufferAccessFacade(Context ctxt, boolean enableCVTeLibraryFramebufferScaling) {
        // initialize render accelerator for direct CVTe fb access
        final RenderAcceleratorManagerConfig acceleratorManagerConfig =
                RenderAcceleratorManagerConfig.obtain(ctxt)
                        .setScreenFreeze(false);

        _renderAcceleratorManager = RenderAcceleratorManagerFactory.getRenderAcceleratorManagerByType(mAcceleratorType);

        // destroy calls the manager's destroy only when this reported success.
        _isInitialized = _renderAcceleratorManager.init(acceleratorManagerConfig);

        _enableCVTeLibraryFramebufferScaling = enableCVTeLibraryFramebufferScaling;

        // Read once here; only the width takes part in choosing bypass mode.
        _screenWidth = ctxt.getResources().getDisplayMetrics().widthPixels;
        _screenHeight = ctxt.getResources().getDisplayMetrics().heightPixels;

        // A scaler of 1 leaves coordinates unchanged; 2 doubles them, so a point at (100, 50) maps
        // to (200, 100).
        float framebufferScaler = 1;

        if (CvtConfigManager.getInstance()
                .is9950Machine()) {
            // Example: width 1920 with library scaling off selects bypass and scaler 2; width 1920
            // with scaling on keeps scaler 1 and the manager path.
            if (_screenWidth == 1920 && !_enableCVTeLibraryFramebufferScaling) {
                _bypassCVTeLibraryFramebufferScaling = true;
                framebufferScaler = 2;

                // small blank bitmap used to pre-configure the library layer
                _dummyBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            }
        }

        // The records are only read outside bypass mode, because beginFinishRender returns at once
        // in bypass mode; in bypass mode the array stays full of nulls.
        if (!_bypassCVTeLibraryFramebufferScaling) {

            for (int i = 0; i < _lastSetLayerParameters.length; i++) {
                _lastSetLayerParameters[i] = new SetLayerParams();
            }
        }

        _coordinateMapper = new DirectFramebufferCoordinateMapper(framebufferScaler);

        Log.d(LOG_TAG, String.format("CVTe Framebuffer access initialize: %b", _isInitialized));
    }

    public static CVTEFramebufferAccessFacade initialize(Context ctxt, boolean enableCVTeLibraryFramebufferScaling) {
        // Counted before the lock and on every call, including calls that just receive the
        // existing instance.
        _instanceRefCount.incrementAndGet();

        // synchronize to avoid initialization of multiple instances
        synchronized (_instanceRefCount) {
            if (_instance == null) {
                _instance = new CVTEFramebufferAccessFacade(ctxt, enableCVTeLibraryFramebufferScaling);
            }
        }
        // The instance is returned whether or not the manager's init succeeded; callers check
        // isInitialized.
        return _instance;
    }

    /**
     * Returns null when no instance exists and leaves the count unchanged.
     */
    public static CVTEFramebufferAccessFacade instance() {
        return _instance;
    }

    @Override
    public void destroy() {
        // synchronize to avoid racing conditions when terminating the single instance
        synchronized (_instanceRefCount) {
            // r is taken under the lock, so an initialize that counts itself in after it waits
            // for the teardown and builds a fresh instance; only the caller that brought the
            // count to zero tears down.
            int r = _instanceRefCount.decrementAndGet();
            // The manager reference is dropped even when init had failed; only its destroy call
            // depends on init success.
            if (r == 0) {
                if (_renderAcceleratorManager != null) {
                    if (_isInitialized) {
                        boolean terminated = _renderAcceleratorManager.destroy();
                        Log.d(LOG_TAG, String.format("CVTe Framebuffer access terminate: %b", terminated));
                    }
                    _renderAcceleratorManager = null;
                }
                _instance = null;
            }
        }
    }

    @Override
    public boolean setRenderable(boolean isRenderable) {
        return _renderAcceleratorManager.setRenderable(isRenderable);
    }

    @Override
    public boolean setLayer(int layerIndex, int bitmapLeftScreenPosition, int bitmapTopScreenPosition, Bitmap bitmap) {
        if (_bypassCVTeLibraryFramebufferScaling) {
            // On the first call the library layer is set up with the dummy bitmap;
            // the actual bitmap is drawn through the native interface.
            if (_firstSetLayerCall) {
                _firstSetLayerCall = false;
                _renderAcceleratorManager.setLayer(layerIndex, 0, 0, _dummyBitmap);
            }

            CvtRenderNativeInterface.setLayer(layerIndex, bitmapLeftScreenPosition, bitmapTopScreenPosition, bitmap);
            return true;
        } else {
            // The bitmap is held weakly, so the record does not keep it alive; if it is collected
            // before beginFinishRender, nothing is re-applied.
            _lastSetLayerParameters[layerIndex].bitmapLeftScreenPosition = bitmapLeftScreenPosition;
            _lastSetLayerParameters[layerIndex].bitmapTopScreenPosition = bitmapTopScreenPosition;
            _lastSetLayerParameters[layerIndex].bitmap = new WeakReference<Bitmap>(bitmap);
            return _renderAcceleratorManager.setLayer(layerIndex, bitmapLeftScreenPosition, bitmapTopScreenPosition, bitmap);
        }
    }

    @Override
    public boolean recycleLayer(int layerIndex) {
        return _renderAcceleratorManager.recycleLayer(layerIndex);
    }


    @Override
    public boolean prepareToRender() {
        return _renderAcceleratorManager.prepareToRender();
    }

    @Override
    public boolean render(Rect rect) {
        if (_bypassCVTeLibraryFramebufferScaling) {
            // Reports true whatever the native call does.
            CvtRenderNativeInterface.render(rect, false);
            return true;
        } else {
            return _renderAcceleratorManager.render(rect);
        }
    }

    @Override
    public boolean beginFinishRender(int layerIndex) {
        if (_bypassCVTeLibraryFramebufferScaling) {
            return true;
        } else {
            // Re-applies once: setLayer stores a fresh WeakReference into this same record,
            // clear() then empties it, so a second beginFinishRender finds get() null and does
            // nothing until setLayer is called again.
            SetLayerParams sl = _lastSetLayerParameters[layerIndex];

            if (sl.bitmap != null) {
                Bitmap bitmap = sl.bitmap.get();

                if (bitmap != null) {
                    setLayer(layerIndex, sl.bitmapLeftScreenPosition, sl.bitmapTopScreenPosition, bitmap);

                    sl.bitmap.clear();
                }
            }

            return true;
        }
    }

    @Override
    public boolean finishRender() {
        return _renderAcceleratorManager.finishRender();
    }

    @Override
    public boolean cleanAll() {
        return _renderAcceleratorManager.cleanAll();
    }

    @Override
    public boolean clean(Rect rect) {
        if (_bypassCVTeLibraryFramebufferScaling) {
            CvtRenderNativeInterface.clean(rect);
            return true;
        } else {
            return _renderAcceleratorManager.clean(rect);
        }
    }

    @Override
    public void clearScreen() {
        // Goes to the native interface with a null rect in both modes, unlike clean(Rect), which
        // uses the manager outside bypass mode.
        CvtRenderNativeInterface.clean(null);
    }

    @Override
    public IDirectFramebufferCoordinateMapper getFramebufferCoordinateMapper() {
        // Its scaler is fixed at construction: 2 in bypass mode, otherwise 1.
        return _coordinateMapper;
    }

    /**
     * Queries whether the object was correctly initialized.
     *
     * @return true if the render accelerator manager was initialized.
     */
    @Override
    public boolean isInitialized() {
        return _isInitialized;
    }

    /**
     * Last setLayer arguments for one layer, read back by beginFinishRender.
     */
    static class SetLayerParams {
        int bitmapLeftScreenPosition;
        int bitmapTopScreenPosition;
        WeakReference<Bitmap> bitmap;
    }
}

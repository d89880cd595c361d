package standin.engine;

import android.opengl.GLSurfaceView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL surface (EGL and the GPU) behind a GLSurfaceView. setRenderer starts a GL
 * thread that runs the queued events and the renderer's callbacks: the surface is created when the
 * view is attached to a window, changed when layout gives the view a new size, and drawn on each
 * render request (every 16 ms in continuous mode) once it has a size. The GL calls a renderer
 * makes do nothing.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurface extends ShadowSurfaceView {
    private static final List<Thread> sThreads = new ArrayList<>();
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null);

    @RealObject
    private GLSurfaceView _view;
    private GLSurfaceView.Renderer _renderer;
    private final LinkedBlockingQueue<Runnable> _events = new LinkedBlockingQueue<>();
    private final AtomicBoolean _renderRequested = new AtomicBoolean();
    private volatile int _renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private int _laidOutWidth;
    private int _laidOutHeight;

    /**
     * State of the GL thread alone.
     */
    private boolean _surfaceCreated;
    private int _surfaceWidth;

    private final Runnable _draw = () -> {
        _renderRequested.set(false);
        if (_surfaceCreated && _surfaceWidth > 0) {
            _renderer.onDrawFrame(GL);
        }
    };

    private final ViewTreeObserver.OnGlobalLayoutListener _layoutListener = () -> {
        int width = _view.getWidth();
        int height = _view.getHeight();
        if (width > 0 && height > 0 && (width != _laidOutWidth || height != _laidOutHeight)) {
            _laidOutWidth = width;
            _laidOutHeight = height;
            _events.add(() -> {
                if (_surfaceCreated) {
                    _surfaceWidth = width;
                    _renderer.onSurfaceChanged(GL, width, height);
                }
            });
            requestRender();
        }
    };

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        if (_renderer != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        _renderer = renderer;
        Thread thread = new Thread(this::loop, "GLThread");
        thread.setDaemon(true);
        synchronized (sThreads) {
            sThreads.add(thread);
        }
        thread.start();
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        _renderMode = renderMode;
        requestRender();
    }

    @Implementation
    protected int getRenderMode() {
        return _renderMode;
    }

    @Implementation
    protected void requestRender() {
        if (_renderer != null && _renderRequested.compareAndSet(false, true)) {
            _events.add(_draw);
        }
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        if (_renderer == null) {
            throw new IllegalStateException("queueEvent before setRenderer");
        }
        _events.add(r);
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }

    @Implementation
    protected void onAttachedToWindow() {
        if (_renderer == null) {
            return;
        }
        _events.add(() -> {
            _surfaceCreated = true;
            _renderer.onSurfaceCreated(GL, null);
        });
        _laidOutWidth = 0;
        _laidOutHeight = 0;
        _view.getViewTreeObserver().addOnGlobalLayoutListener(_layoutListener);
        _layoutListener.onGlobalLayout();
    }

    @Implementation
    protected void onDetachedFromWindow() {
        _view.getViewTreeObserver().removeOnGlobalLayoutListener(_layoutListener);
        _events.add(() -> {
            _surfaceCreated = false;
            _surfaceWidth = 0;
        });
    }

    /**
     * An event that throws is reported and the thread goes on, so later events and the futures
     * waiting on them still run.
     */
    private void loop() {
        try {
            while (true) {
                Runnable event = _renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY
                        ? _events.poll(16, TimeUnit.MILLISECONDS) : _events.take();
                try {
                    (event == null ? _draw : event).run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } catch (InterruptedException e) {
            // the run is over
        }
    }

    @Resetter
    public static void reset() {
        synchronized (sThreads) {
            for (Thread thread : sThreads) {
                thread.interrupt();
            }
            sThreads.clear();
        }
    }
}

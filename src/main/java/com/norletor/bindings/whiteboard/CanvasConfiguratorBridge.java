/*
 * Queues canvas configuration commands against a native object identified by a handle. Every
 * Future-returning method wraps one static native call in a FutureTask, hands it to the whiteboard
 * method runner and returns the task without waiting. When the task runs it locks the bridge,
 * fetches the handle through liveNativeHandle and makes the call, and dispose takes the same lock,
 * so freeing the handle cannot interleave with a native call. Primitive arguments are fixed when
 * the method is called, but mutable objects such as RectF and PointF are read only when the task
 * runs.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.PointF;
import android.graphics.RectF;

import com.norletor.bindings.cwbdocument.animation.EasingFunctionID;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Canvas configuration of the whiteboard
 */
public class CanvasConfiguratorBridge implements ICanvasConfigurator {

    /**
     * @param nativeHandle address of the native object that the bridge will use
     */
    public CanvasConfiguratorBridge(long nativeHandle, IWhiteboardMethodRunner whiteboardMethodRunner) 
    {
        // From here on the bridge frees this handle itself, through dispose or through finalize
        // calling it.
        _nativeHandle = nativeHandle;
        _whiteboardMethodRunner = whiteboardMethodRunner;
    }

    /**
     * A queued task's anonymous Callable refers to the bridge, so while the runner still holds the
     * task the bridge stays reachable and this cannot free the handle under it.
     */
    @Override
    protected void finalize() throws Throwable 
    {
        super.finalize();
        dispose();
    }

    /**
     * Tasks queued but not yet run when this is called will fail with IllegalStateException.
     */
    public synchronized void dispose() 
    {
        // Zero marks the freed state; the check makes repeat calls, including the one from
        // finalize after an explicit dispose, do nothing.
        if (_nativeHandle != 0) 
        {
            freeNativeHandle(_nativeHandle);
            _nativeHandle = 0;
        }
    }

    /**
     * The handle for a queued task's native call; the caller holds this bridge's lock, so dispose
     * cannot free it during the call. A task that runs after dispose fails instead.
     */
    private long liveNativeHandle()
    {
        if (_nativeHandle == 0)
        {
            throw new IllegalStateException("Native handle has been disposed");
        }
        return _nativeHandle;
    }

    /**
     * Passes width and height, not right and bottom: RectF(10, 20, 110, 70) reaches native code as
     * 10, 20, 100, 50. A null rectangle throws NullPointerException only when the task runs, and
     * get reports it as ExecutionException.
     */
    public Future<Void> setBounds(final RectF canvasBounds) 
    {
    	FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
    		public Void call() throws Exception {
    			synchronized (CanvasConfiguratorBridge.this) {
    				// The rectangle is read here, not at call time, so edits the caller makes to
    				// it before the task runs are what native code sees.
    				setBounds(liveNativeHandle(), canvasBounds.left, canvasBounds.top, canvasBounds.width(), canvasBounds.height());
    			}
    			return null;
    		}
    	});
    	// The runner decides when the task runs; get on the returned Future blocks until it has
    	// run.
    	_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
    	return futureVoid;
    }
    
    /**
     * The three channel values are passed unchanged; no range is enforced on the Java side.
     */
    public Future<Void> setBoundsOutsideBackgroundColor(final int red, final int green, final int blue) 
    {
    	FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
    		public Void call() throws Exception {
    			synchronized (CanvasConfiguratorBridge.this) {
    				setBoundsOutsideBackgroundColor(liveNativeHandle(), red, green, blue);
    			}
    			return null;
    		}
    	});
    	_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
    	return futureVoid;
    }


    /**
     * Both margins are copied at call time as primitives, so later caller changes cannot affect
     * the queued command.
     */
    public Future<Void> setBoundsZoomedOutVertMargin(final float top, final float bottom) 
    {
    	FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
    		public Void call() throws Exception {
    			synchronized (CanvasConfiguratorBridge.this) {
    				setBoundsZoomedOutVertMargin(liveNativeHandle(), top, bottom);
    			}
    			return null;
    		}
    	});
    	_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
    	return futureVoid;
    }


    /**
     * Radius and points-per-arc go through as given; a zero or negative count is not rejected
     * here.
     */
    public Future<Void> setBoundsCornerQuality(final float radius, final int pointsPerArc) 
    {
    	FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
    		public Void call() throws Exception {
    			synchronized (CanvasConfiguratorBridge.this) {
    				setBoundsCornerQuality(liveNativeHandle(), radius, pointsPerArc);
    			}
    			return null;
    		}
    	});
    	_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
    	return futureVoid;
    }


    /**
     * Ordering against other queued commands is whatever order the runner runs tasks in; this
     * bridge adds none.
     */
    public Future<Void> setBoundsVisible(final boolean visible) 
    {
    	FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
    		public Void call() throws Exception {
    			synchronized (CanvasConfiguratorBridge.this) {
    				setBoundsVisible(liveNativeHandle(), visible);
    			}
    			return null;
    		}
    	});
    	_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
    	return futureVoid;
    }


    /**
     * The enabled flag and three zoom levels are forwarded in order; nothing here checks that min
     * ≤ start ≤ max.
     */
    public Future<Void> restrictToHorizontalPanOnly(final boolean enabled, final float startZoomLevel, final float minZoomLevel, final float maxZoomLevel) 
    {
    	FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
    		public Void call() throws Exception {
    			synchronized (CanvasConfiguratorBridge.this) {
    				restrictToHorizontalPanOnly(liveNativeHandle(), enabled, startZoomLevel, minZoomLevel, maxZoomLevel);
    			}
    			return null;
    		}
    	});
    	_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
    	return futureVoid;
    }


    /**
     * Same shape as the horizontal restriction, forwarding the flag and zoom levels unchanged to
     * the vertical native call.
     */
    public Future<Void> restrictToVerticalPanOnly(final boolean enabled, final float startZoomLevel, final float minZoomLevel, final float maxZoomLevel) 
    {
    	FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
    		public Void call() throws Exception {
    			synchronized (CanvasConfiguratorBridge.this) {
    				restrictToVerticalPanOnly(liveNativeHandle(), enabled, startZoomLevel, minZoomLevel, maxZoomLevel);
    			}
    			return null;
    		}
    	});
    	_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
    	return futureVoid;
    }


    /**
     * Takes no arguments, so the only failure raised on the Java side is the disposed-handle
     * IllegalStateException, delivered through get.
     */
    public Future<Void> zoomAndPanToFitBounds() 
    {
    	FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
    		public Void call() throws Exception {
    			synchronized (CanvasConfiguratorBridge.this) {
    				zoomAndPanToFitBounds(liveNativeHandle());
    			}
    			return null;
    		}
    	});
    	_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
    	return futureVoid;
    }

    /**
     * The enum constant itself, not an integer code, is handed to native code; a null type reaches
     * native code as is.
     */
    public Future<Void> zoomAndPanToFit(final CanvasFittingType type) 
    {
    	FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
    		public Void call() throws Exception {
    			synchronized (CanvasConfiguratorBridge.this) {
    				zoomAndPanToFit(liveNativeHandle(), type);
    			}
    			return null;
    		}
    	});
    	_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
    	return futureVoid;
    }

    /**
     * The factor is forwarded as given; the bridge keeps no zoom state of its own to combine it
     * with.
     */
    public Future<Void> zoomToAbsoluteZoom(final float canvasAbsoluteZoomFactor) 
    {
    	FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
    		public Void call() throws Exception {
    			synchronized (CanvasConfiguratorBridge.this) {
    				zoomToAbsoluteZoom(liveNativeHandle(), canvasAbsoluteZoomFactor);
    			}
    			return null;
    		}
    	});
    	_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
    	return futureVoid;
    }

    
    /**
     * Splits the point into x and y when the task runs, so a change to the PointF before then
     * moves the anchor, and a null point fails at that time.
     */
    public Future<Void> centerCanvasOnAnchorPoint(final PointF anchorPoint) 
    {
    	FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
    		public Void call() throws Exception {
    			synchronized (CanvasConfiguratorBridge.this) {
    				centerCanvasOnAnchorPoint(liveNativeHandle(), anchorPoint.x, anchorPoint.y);
    			}
    			return null;
    		}
    	});
    	_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
    	return futureVoid;
    }

    /**
     * Static natives take the handle as their first argument; every public wrapper obtains it
     * through liveNativeHandle inside the lock.
     */
    static private native void freeNativeHandle(long nativeHandle);
    static private native void setBounds(long nativeHandle, float left, float top, float width, float height);
    static private native void setBoundsOutsideBackgroundColor(long nativeHandle, int red, int green, int blue);
    static private native void setBoundsZoomedOutVertMargin(long nativeHandle, float top, float bottom);
    static private native void setBoundsCornerQuality(long nativeHandle, float radius, int pointsPerArc);
    static private native void setBoundsVisible(long nativeHandle, boolean visible);
    static private native void restrictToHorizontalPanOnly(long nativeHandle, boolean enabled, float startZoomLevel, float minZoom, float maxZoom);
    static private native void restrictToVerticalPanOnly(long nativeHandle, boolean enabled, float startZoomLevel, float minZoom, float maxZoom);
    static private native void centerCanvasOnAnchorPoint(long nativeHandle,float canvasAnchorX, float canvasAnchorY);
    static private native void zoomAndPanToFitBounds(long nativeHandle);
    static private native void zoomAndPanToFit(long nativeHandle, CanvasFittingType type);
    static private native void zoomToAbsoluteZoom(long nativeHandle, float canvasAbsoluteZoomFactor);
    static private native void setMomentumFrictionCoefficient(long nativeHandle, float friction);
    static private native void setMomentumPastPanBoundariesEnabled(long nativeHandle, boolean enableEdgeRubberBand);
    static private native void setMomentumPastPanBoundariesDistance(long nativeHandle, float distancePastEdge);
    static private native void setMomentumPastPanBoundariesMaxSpeed(long nativeHandle, float maxDistancePerOffset);
    /**
     * Takes eight separate edges, lower rectangle first, each as left, top, right, bottom.
     */
    static private native void setExtendableBounds(long nativeHandle, float lowerLeft, float lowerTop, float lowerRight, float lowerBottom, float upperLeft, float upperTop, float upperRight, float upperBottom);
    static private native void setBoundsAnimationType(long nativeHandle, EasingFunctionID animationType);
    static private native void setBoundsAnimationDuration(long nativeHandle, long animationDurationInMillisecond);
    static private native void setPostBoundsAnimationParam(long nativeHandle, EasingFunctionID animationType, long animationDurationInMillisecond, float distance);
    static private native void setBoundsOutsideBackgroundColorWhenAnimationIsActive(long nativeHandle, int red, int green, int blue);
    static private native void setBoundsAnimationProperties(long nativeHandle, float targetAlpha, int fadeLenInMs);
    static private native void removeExtendableLowerBoundsLimits(long nativeHandle, boolean zoomToFitUpperBounds);

    // Private attributes
    private IWhiteboardMethodRunner _whiteboardMethodRunner;
    /** Native address of the object that the bridge will use */
    private long _nativeHandle;

	
	/**
	 * Forwards the friction value without checks; the returned Future completes when the native
	 * call returns.
	 */
	public Future<Void> setMomentumFrictionCoefficient(final float friction) 
	{
    	FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
    		public Void call() throws Exception {
    			synchronized (CanvasConfiguratorBridge.this) {
    				setMomentumFrictionCoefficient(liveNativeHandle(), friction);
    			}
    			return null;
    		}
    	});
    	_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
    	return futureVoid;
	}

	/**
	 * Each momentum setting is a separate queued task, so setting several at once yields several
	 * Futures, each to be checked for its own failure.
	 */
	public Future<Void> setMomentumPastPanBoundariesEnabled(final boolean enabled) 
	{
    	FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
    		public Void call() throws Exception {
    			synchronized (CanvasConfiguratorBridge.this) {
    				setMomentumPastPanBoundariesEnabled(liveNativeHandle(), enabled);
    			}
    			return null;
    		}
    	});
    	_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
    	return futureVoid;
	}

	/**
	 * The threshold argument feeds the native distance parameter unchanged.
	 */
	public Future<Void> setMomentumPastPanBoundariesDistance(final float threshold) 
	{
    	FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
    		public Void call() throws Exception {
    			synchronized (CanvasConfiguratorBridge.this) {
    				setMomentumPastPanBoundariesDistance(liveNativeHandle(), threshold);
    			}
    			return null;
    		}
    	});
    	_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
    	return futureVoid;
	}

	/**
	 * The speed argument is forwarded as the native maxDistancePerOffset value; no clamping
	 * happens here.
	 */
	public Future<Void> setMomentumPastPanBoundariesMaxSpeed(final float speed) 
	{
    	FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
    		public Void call() throws Exception {
    			synchronized (CanvasConfiguratorBridge.this) {
    				setMomentumPastPanBoundariesMaxSpeed(liveNativeHandle(), speed);
    			}
    			return null;
    		}
    	});
    	_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
    	return futureVoid;
	}

	/**
	 * Unlike setBounds, this sends right and bottom edges: lower RectF(0, 0, 100, 50) arrives as
	 * 0, 0, 100, 50, not as a width and height.
	 */
	public Future<Void> setExtendableBounds(final RectF canvasLowerBounds, final RectF canvasUpperBounds) 
	{
    	FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
    		public Void call() throws Exception {
    			synchronized (CanvasConfiguratorBridge.this) {
    				// Both rectangles are read when the task runs; a null for either throws
    				// NullPointerException, reported through get.
    				setExtendableBounds(liveNativeHandle(), canvasLowerBounds.left, canvasLowerBounds.top, canvasLowerBounds.right, canvasLowerBounds.bottom,  
    						canvasUpperBounds.left,  canvasUpperBounds.top,  canvasUpperBounds.right,  canvasUpperBounds.bottom);
    			}
    			return null;
    		}
    	});
    	_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
    	return futureVoid;
	}

	/**
	 * The EasingFunctionID constant is passed as an object to native code, like CanvasFittingType
	 * in zoomAndPanToFit.
	 */
	public Future<Void> setBoundsAnimationType(final EasingFunctionID animationType) 
	{
    	FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
    		public Void call() throws Exception {
    			synchronized (CanvasConfiguratorBridge.this) {
    				setBoundsAnimationType(liveNativeHandle(), animationType);
    			}
    			return null;
    		}
    	});
    	_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
    	return futureVoid;
	}

	/**
	 * The duration is a long and reaches native code unconverted.
	 */
	public Future<Void> setBoundsAnimationDuration(final long animationDurationInMillisecond) {
    	FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
    		public Void call() throws Exception {
    			synchronized (CanvasConfiguratorBridge.this) {
    				setBoundsAnimationDuration(liveNativeHandle(), animationDurationInMillisecond);
    			}
    			return null;
    		}
    	});
    	_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
    	return futureVoid;
	}

	/**
	 * Bundles easing type, duration and distance into one native call, so the three change
	 * together in one queued task rather than three.
	 */
	public Future<Void> setPostBoundsAnimationParam(final EasingFunctionID animationType, final long animationDurationInMillisecond, final float distance) {
    	FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
    		public Void call() throws Exception {
    			synchronized (CanvasConfiguratorBridge.this) {
    				setPostBoundsAnimationParam(liveNativeHandle(), animationType, animationDurationInMillisecond, distance);
    			}
    			return null;
    		}
    	});
    	_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
    	return futureVoid;
	}

	/**
	 * Same channel order and forwarding as setBoundsOutsideBackgroundColor, but aimed at a
	 * separate native setting.
	 */
	public Future<Void> setBoundsOutsideBackgroundColorWhenAnimationIsActive(final int red, final int green, final int blue) {
    	FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
    		public Void call() throws Exception {
    			synchronized (CanvasConfiguratorBridge.this) {
    				setBoundsOutsideBackgroundColorWhenAnimationIsActive(liveNativeHandle(), red, green, blue);
    			}
    			return null;
    		}
    	});
    	_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
    	return futureVoid;
	}

	/**
	 * Mixes a float alpha with an int fade length; both are copied at call time and forwarded in
	 * order.
	 */
	public Future<Void> setBoundsAnimationProperties(final float targetAlpha, final int fadeLenInMs) {
    	FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
    		public Void call() throws Exception {
    			synchronized (CanvasConfiguratorBridge.this) {
    				setBoundsAnimationProperties(liveNativeHandle(), targetAlpha, fadeLenInMs);
    			}
    			return null;
    		}
    	});
    	_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
    	return futureVoid;
	}

	/**
	 * The flag is the native call's only argument besides the handle.
	 */
	public Future<Void> removeExtendableLowerBoundsLimits(final boolean zoomToFitUpperBounds) {
    	FutureTask<Void> futureVoid = new FutureTask<>(new Callable<Void>() {
    		public Void call() throws Exception {
    			synchronized (CanvasConfiguratorBridge.this) {
    				removeExtendableLowerBoundsLimits(liveNativeHandle(), zoomToFitUpperBounds);
    			}
    			return null;
    		}
    	});
    	_whiteboardMethodRunner.executeOnWhiteboardThread(futureVoid);
    	// Like every Future-returning method here, returns before the native call runs; callers
    	// needing the change applied must wait on the Future.
    	return futureVoid;
	}

}

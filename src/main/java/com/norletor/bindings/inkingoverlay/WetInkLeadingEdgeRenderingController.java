/*
 * Feeds Android touch events for one inking pointer into an ITouchEventSink and tells a
 * WetInkLeadingEdgeRenderer when to redraw. onTouchEvent claims a single pointer on a down event
 * and forwards its moves in batches that include historical samples. It ends the stroke on up, on
 * cancel, or when inking has been suspended, and it sets a refresh flag that the next render()
 * call consumes. A separate metadata callback reads the pointer id through an atomic copy and can
 * ask for inking to be suspended by posting a task to the UI executor. setProvider must be called
 * before a down event reaches the tool query, because the constructor leaves the provider null.
 */
package com.norletor.bindings.inkingoverlay;

import android.os.Handler;
import android.view.MotionEvent;

import com.norletor.bindings.whiteboard.IProcessedTouchContactMetadataListener;
import com.norletor.bindings.whiteboard.IToolSenseMetadataProvider;
import com.norletor.boardtoolid.ToolID;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public class WetInkLeadingEdgeRenderingController implements IProcessedTouchContactMetadataListener
{
    public WetInkLeadingEdgeRenderingController(
        IWetInkLeadingEdgeDirectFramebufferRenderer framebufferRenderer,
        ITouchEventSink touchEventSink,
        WetInkLeadingEdgeRenderer.IBitmapProvider bitmapProvider,
        ICanvasPanningZoomingStateProvider canvasPanningZoomingStateProvider,
        Handler mainHandler,
        Executor uiExecutor)
    {
        _touchEventSink = touchEventSink;
        _canvasPanningZoomingStateProvider = canvasPanningZoomingStateProvider;
        _toolSenseMetadataProvider = null;
        _renderer = new WetInkLeadingEdgeRenderer(framebufferRenderer, bitmapProvider, mainHandler);
        _uiExecutor = uiExecutor;
        // Seeds the atomic copy with -1. AtomicInteger starts at 0, so without this call, metadata
        // for pointer id 0 would pass the check in onTouchContactProcessed before any stroke
        // began.
        setInFlightPointerId(_inflight_pointer_id);
    }

    /**
     * Sets how long the renderer waits before it finishes framebuffer rendering after touch up,
     * and returns this so the call can be chained onto the constructor.
     */
    public WetInkLeadingEdgeRenderingController keepWetInkAfterTouchUp(long delayInMilliseconds)
    {
        _renderer.setFinishFramebufferRenderingDelay(delayInMilliseconds);
        return this;
    }

    public void setProvider(IToolSenseMetadataProvider provider)
    {
        _toolSenseMetadataProvider = provider;
    }

    public void setFramebufferRenderer(IWetInkLeadingEdgeDirectFramebufferRenderer framebufferRenderer)
    {
        _renderer.setFramebufferRenderer(framebufferRenderer);
    }

    public void terminate()
    {
        _renderer.terminate();
    }

    public void onTouchEvent(MotionEvent event, int[] array, int width, int height)
    {
        final int action = event.getActionMasked();
        final int index = event.getActionIndex();
        final long eventTime = event.getEventTime();

        // Cleared on every event, so a refresh requested by an earlier event is lost unless
        // render() ran in between; each branch below sets it again only when the sink was actually
        // called.
        _refreshRendering = false;

        switch(action)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                final float eventX = event.getX(index);
                final float eventY = event.getY(index);
                final float pressure = event.getPressure(index);

                // A new stroke starts only when no pointer is in flight, the point lies inside the
                // view, and no pan or zoom is running, so a second finger landing mid-stroke is
                // ignored.
                if(_inflight_pointer_id == -1 && isInView(eventX, eventY, width, height) && !_canvasPanningZoomingStateProvider.isPanningOrZoomingInProgress())
                {
                    final int pointerId = event.getPointerId(index);
                    final float touchMajor = event.getTouchMajor(index);
                    final float touchMinor = event.getTouchMinor(index);
                    final int toolType = event.getToolType(index);

                    final IToolSenseMetadataProvider.IToolSenseMetadata toolSenseMetadata = _toolSenseMetadataProvider.queryToolSenseMetadata(pointerId, toolType);

                    // The sink decides whether the stroke is accepted. Only on true is the pointer
                    // tracked and suspension cleared, so a rejected down leaves the controller
                    // idle and drops that pointer's later moves.
                    if (_touchEventSink.onTouchDown(array, pointerId, eventX, eventY, pressure, touchMajor, touchMinor, eventTime, toolType,
                            new ToolID(toolSenseMetadata.getToolType(),
                                       toolSenseMetadata.getPreferredToolColorIndex(),
                                       toolSenseMetadata.getToolSerialNumber())))
                    {
                        setInFlightPointerId(pointerId);
                        _suspendInking = false;
                        _refreshRendering = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                if (_inflight_pointer_id == -1)
                {
                    break;
                }

                // Move events carry every active pointer, so the in-flight pointer's index is
                // looked up each time; -1 means that pointer is not part of this event.
                final int pointerIndex = event.findPointerIndex(_inflight_pointer_id);
                if (pointerIndex == -1)
                {
                    break;
                }

                final float eventX = event.getX(pointerIndex);
                final float eventY = event.getY(pointerIndex);
                final float pressure = event.getPressure(pointerIndex);

                // Points outside the view are skipped without ending the stroke, so inking carries
                // on when the pointer comes back in.
                if(isInView(eventX, eventY, width, height))
                {
                    // A suspension set through onTouchContactProcessed ends the stroke at this
                    // move's position instead of drawing it, and frees the controller for a new
                    // down.
                    if(_suspendInking)
                    {
                        _touchEventSink.onTouchUp(array, _inflight_pointer_id, eventX, eventY, pressure, eventTime);
                        _refreshRendering = true;
                        setInFlightPointerId(-1);
                    }
                    else
                    {
                        // Process historical points before the current one.
                        final int historySize = event.getHistorySize();
                        // The batch size counts the historical samples plus the current one. With
                        // 3 historical samples the sink gets onTouchMoveBegin(4), then four
                        // onTouchMove calls from oldest to newest, then onTouchMoveEnd.
                        _touchEventSink.onTouchMoveBegin(historySize + 1);
                        for (int i = 0; i < historySize; ++i)
                        {
                            final float historicalX = event.getHistoricalX(pointerIndex, i);
                            final float historicalY = event.getHistoricalY(pointerIndex, i);
                            final float historicalPressure = event.getHistoricalPressure(pointerIndex, i);
                            final long historicalEventTime = event.getHistoricalEventTime(i);
                            _touchEventSink.onTouchMove(array, historicalX, historicalY, historicalPressure, historicalEventTime);
                        }
                        _touchEventSink.onTouchMove(array, eventX, eventY, pressure, eventTime);
                        _touchEventSink.onTouchMoveEnd(_inflight_pointer_id);
                    }
                    _refreshRendering = true;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                int upIndex = index;
                // The action index of a cancel is not tied to the in-flight pointer, so that
                // pointer's own index is used when it is present in the event.
                if (action == MotionEvent.ACTION_CANCEL && _inflight_pointer_id != -1 && event.findPointerIndex(_inflight_pointer_id) != -1)
                {
                    upIndex = event.findPointerIndex(_inflight_pointer_id);
                }
                final int pointerId = event.getPointerId(upIndex);
                // Only the tracked pointer ends the stroke. If pointer 0 is inking and pointer 1
                // lifts with ACTION_POINTER_UP, the ids differ and nothing is sent.
                if (_inflight_pointer_id == pointerId)
                {
                    final float eventX = event.getX(upIndex);
                    final float eventY = event.getY(upIndex);
                    final float pressure = event.getPressure(upIndex);
                    _touchEventSink.onTouchUp(array, pointerId, eventX, eventY, pressure, eventTime);
                    _refreshRendering = true;
                    setInFlightPointerId(-1);
                }
                break;
            }
        }
    }

    public void clearScreen()
    {
        _renderer.clearScreen();
    }

    /**
     * Draws at most once per refresh request and passes the suspension state along, so it can be
     * called every frame after onTouchEvent without repeating a render.
     */
    public void render()
    {
        if (_refreshRendering)
        {
            _renderer.render(_suspendInking);
            _refreshRendering = false;
        }
    }

    public boolean isActive()
    {
        return _renderer.isActive();
    }

    /**
     * Sets the flag in a task on the UI executor rather than on the calling thread. The flag takes
     * effect on the next in-view move of the in-flight pointer.
     */
    private void enqueueSuspendInking()
    {
        _uiExecutor.execute(() -> {_suspendInking = true;});
    }

    // IProcessedTouchContactMetadataListener
    @Override
    public void onTouchContactProcessed(Args args)
    {
        // Uses the atomic copy rather than the plain field that onTouchEvent uses. Metadata for
        // any pointer other than the in-flight one is ignored.
        if (_atomic_inflight_pointer_id.get() != args.pointerId)
        {
            return;
        }

        // Only contact state 0 is considered; any other state returns without touching the
        // suspension flag.
        if (args.metadata.getContactState() != 0)
        {
            return;
        }

        // Any flags other than 1 squelch ink.
        if (args.metadata.getFlags() != 1L)
        {
            enqueueSuspendInking();
        }
    }

    /**
     * Keeps the plain field used by onTouchEvent equal to the atomic copy read by
     * onTouchContactProcessed; every change of the in-flight pointer goes through here.
     */
    private void setInFlightPointerId(int pointerId)
    {
        _atomic_inflight_pointer_id.set(pointerId);

        // Expecting only one in-flight pointer.
        _inflight_pointer_id = pointerId;
    }

    /**
     * The bounds are half-open: with a width of 1080, x = 1079.9 is inside and x = 1080 is
     * outside, and negative coordinates are always outside.
     */
    private static boolean isInView(float x, float y, int width, int height)
    {
        return (x >= 0 && y >= 0 && x < width && y < height);
    }

    /**
     * For each stroke, calls arrive as one onTouchDown that returns true, then any number of
     * onTouchMoveBegin, onTouchMove and onTouchMoveEnd batches, then one onTouchUp when the stroke
     * ends.
     */
    public interface ITouchEventSink
    {
        boolean onTouchDown(int[] array, int pointerId, float eventX, float eventY, float pressure, float touchMajor, float touchMinor, long eventTime, int toolType, ToolID toolId);
        void onTouchMoveBegin(int batchSize);
        void onTouchMove(int[] array, float eventX, float eventY, float pressure, long eventTime);
        void onTouchMoveEnd(int pointerId);
        void onTouchUp(int[] array, int pointerId, float eventX, float eventY, float pressure, long eventTime);
    }

    private static final String TAG = "AcceleratedInk";

    private ICanvasPanningZoomingStateProvider _canvasPanningZoomingStateProvider;

    WetInkLeadingEdgeRenderer _renderer;
    ITouchEventSink _touchEventSink;
    private IToolSenseMetadataProvider _toolSenseMetadataProvider;

    /**
     * -1 means no stroke is in progress; any other value is the Android pointer id claimed at the
     * down event.
     */
    private int _inflight_pointer_id = -1;
    private AtomicInteger _atomic_inflight_pointer_id = new AtomicInteger();

    /**
     * Set only by the UI executor task and cleared when a new stroke is accepted. While it is
     * true, the next in-view move ends the stroke, and render() passes it to the renderer.
     */
    private boolean _suspendInking = false;
    private boolean _refreshRendering = false;

    private Executor _uiExecutor;
}

/*
 * Wraps an ink accelerator manager and its service behind futures so callers can ask for support,
 * connect, get a shared canvas and tear everything down. The constructor starts an asynchronous
 * open only on iQ4 devices and records the outcome in _mgr and the open future. connect() then
 * asks for the service once, and the service is stored in _service when _serviceCreated runs.
 * initializeUniqueCanvasAsync() chains connect, service creation and two state queries, then hands
 * the canvas to the renderer and the framebuffer scaling to the coordinate mapper. disconnect()
 * swaps in an open future already settled as false, so an open that finishes afterwards closes its
 * own manager.
 */
package com.norletor.bindings.inkaccelerator;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.norletor.bindings.framebufferaccess.DirectFramebufferCoordinateMapper;
import com.norletor.bindings.framebufferaccess.IDirectFramebufferCoordinateMapper;
import com.norletor.bindings.iQVersion;
import com.norletor.bindings.inkingoverlay.IWetInkLeadingEdgeDirectFramebufferRenderer;
import com.norletor.bindings.inkingoverlay.WetInkLeadingEdgeiQInkAcceleratorRenderer;
import com.norletor.iq.inkaccelerator.InkAcceleratorManager;
import com.norletor.iq.inkaccelerator.proxy.InkAcceleratorService;
import com.norletor.iq.inkaccelerator.proxy.StateQuery;
import com.norletor.iq.inkaccelerator.proxy.UniqueCanvas;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class iQInkAcceleratorFacade {

    static final String LOG_TAG = "Whiteboard";

    /**
     * Holds the manager only while an open has succeeded and no disconnect has run; null means
     * unsupported, still opening or disconnected.
     */
    private final AtomicReference<InkAcceleratorManager> _mgr = new AtomicReference<>();
    private final AtomicReference<InkAcceleratorService> _service = new AtomicReference<>();
    /**
     * A non-null value means the service was already requested, which stops connect() from asking
     * again.
     */
    private CompletableFuture<InkAcceleratorService> _serviceFuture;
    private CompletableFuture<Void> _serviceCreated;

    /**
     * Starts at a scale of 1; the canvas query overwrites it and releaseCanvas() puts it back to
     * 1.
     */
    private final DirectFramebufferCoordinateMapper _fbCoordinateMapper = new DirectFramebufferCoordinateMapper(1);
    private final AtomicReference<UniqueCanvas> _iQInkAcceleratorUniqueCanvas = new AtomicReference<>();
    /**
     * Created without a canvas; it only gets one once the accelerator reports that it is
     * initialized.
     */
    private final WetInkLeadingEdgeiQInkAcceleratorRenderer _iQInkAcceleratorFramebufferRenderer = new WetInkLeadingEdgeiQInkAcceleratorRenderer(null);
    Executor _executor;



    public iQInkAcceleratorFacade(Context context, Executor executor) {
        InkAcceleratorManager manager = new InkAcceleratorManager(context);
        // Created before the version check, so every other method always finds an open future,
        // even on devices that can't open.
        _iQInkAcceleratorOpenFuture = new CompletableFuture<>();
        _executor = executor;
        if (iQVersion.isIQ4()) {
            // Kept in a local so the callback can tell whether disconnect() has since swapped the
            // field for another future.
            CompletableFuture<Boolean> openFuture = _iQInkAcceleratorOpenFuture;
            // Asynchronously open the InkAcceleratorManager
            manager.open().whenCompleteAsync((m, ex) -> {
                // If m is null, open was not successful, so don't save it.
                _mgr.set(m == null ? null : manager);
                // Completes true only if the open returned a non-null manager.
                openFuture.complete(m != null);
                // disconnect() already ran (it replaced the open future): close the late manager.
                if (_iQInkAcceleratorOpenFuture != openFuture && m != null && _mgr.compareAndSet(manager, null)) {
                    manager.close();
                    manager.destroy();
                }
            }, _executor);

        } else {
            // If not iQ4, manager can't be opened
            _iQInkAcceleratorOpenFuture.complete(false);
        }
    }

    /**
     * disconnect() replaces this with a completed future, so anything that waits on it must read
     * the field again instead of keeping an old copy.
     */
    CompletableFuture<Boolean> _iQInkAcceleratorOpenFuture;

    /**
     * Waits at most 2 ms for a pending open; any timeout or failure from get is swallowed. If the
     * open is still pending and there is no manager, the future is failed so that chained callers
     * don't wait forever.
     */
    private void completingInkAcceleratorManagerOpenFuture() {
        if (!_iQInkAcceleratorOpenFuture.isDone()) {
            Log.w(LOG_TAG, "iQInkAcceleratorFacade.completingInkAcceleratorManagerOpenFuture: the open future is not done, performing the final wait");
            try{
                // With a 2 ms timeout, an open that needs longer throws a TimeoutException, which
                // the empty catch drops.
                _iQInkAcceleratorOpenFuture.get(2, TimeUnit.MILLISECONDS);
            } catch (Exception ex) {
            } finally {
                // If by then the mgr created, simply return and not complete the future exceptionally anymore.
                if (_mgr.get() == null && !_iQInkAcceleratorOpenFuture.isDone()) {
                    // If the open future is still not done, complete the future exceptionally.
                    Log.w(LOG_TAG, "iQInkAcceleratorFacade.completingInkAcceleratorManagerOpenFuture: the open future is still not done, completing the future");
                    // Once this has run, a later successful open still sets _mgr, but its call to
                    // complete(true) has no effect on the failed future.
                    _iQInkAcceleratorOpenFuture.completeExceptionally(new RemoteException("Service does not response"));
                }
            }
        }
    }

    public IDirectFramebufferCoordinateMapper getDirectFramebufferCoordinateMapper() { return _fbCoordinateMapper; }
    public IWetInkLeadingEdgeDirectFramebufferRenderer getFramebufferRenderer() { return _iQInkAcceleratorFramebufferRenderer; }


    /**
     * If the open hasn't settled within the short wait, _mgr is still null and no service is
     * requested; calling again later can still request it.
     */
    public void connect() {
        completingInkAcceleratorManagerOpenFuture();

        // Create the service only once, and only if the manager was opened.
        if (_service.get() == null && _serviceFuture == null) {
            InkAcceleratorManager mgr = _mgr.get();
            if (mgr != null) {
                _serviceFuture = mgr.createInkAcceleratorService();
                // The service reaches _service on the executor, after the future completes, so
                // right after connect() returns _service may still be null.
                _serviceCreated = _serviceFuture.thenAcceptAsync((s) -> _service.set(s), _executor);
            }
        }
    }

    /**
     * Resolves to whether a manager exists once the open settles, including when it fails, so the
     * returned future itself never fails.
     */
    public CompletableFuture<Boolean> isSupported() {
        CompletableFuture<Boolean> isSupported = new CompletableFuture<>();
        if (_iQInkAcceleratorOpenFuture.isDone()) {
            isSupported.complete(_mgr.get() != null);
        } else {
            _iQInkAcceleratorOpenFuture.whenCompleteAsync((status, ex) -> isSupported.complete(_mgr.get() != null), _executor);
        }
        return isSupported;
    }

    /**
     * Order: settle the open, cancel pending service futures, close and then destroy the manager,
     * and finally clear every reference, leaving the open future settled as false.
     */
    public void disconnect() {
        completingInkAcceleratorManagerOpenFuture();

        // Cancelling before the fields are cleared stops the pending callback from storing a
        // service after the disconnect.
        if (_serviceFuture != null && !_serviceFuture.isDone()) {
            _serviceFuture.cancel(true);
        }
        if (_serviceCreated != null && !_serviceCreated.isDone()) {
            _serviceCreated.cancel(true);
        }

        InkAcceleratorManager mgr = _mgr.get();
        if (mgr != null) {
            mgr.close();
            mgr.destroy();
        }
        _mgr.set(null);
        _service.set(null);
        _serviceFuture = null;
        _serviceCreated = null;
        // From now on isSupported() reports false, and a late open callback sees the swap and
        // closes its manager.
        _iQInkAcceleratorOpenFuture = CompletableFuture.completedFuture(false);
    }

    /**
     * The defaults (not initialized, scale 1, no canvas) are exactly what callers get when there
     * is no manager.
     */
    public static class UniqueCanvasPayload
    {
        public boolean isInitialized = false;
        public float framebufferScaling = 1f;
        public UniqueCanvas canvas;
    }

    public CompletableFuture<UniqueCanvasPayload> initializeUniqueCanvasAsync() {
        connect();

        CompletableFuture<UniqueCanvasPayload> uniqueCanvas = new CompletableFuture<>();
        // The service has been requested but hasn't arrived yet. Otherwise it is either already
        // set or was never requested because there is no manager, and doGetUniqueCanvasAsync
        // handles both cases.
        if (_service.get() == null && _serviceCreated != null) {
            // The service will be created sometime in the future. Wait for the async creation to
            // complete before initializing canvas services.
            this._serviceCreated.whenCompleteAsync((none, ex) -> {
                // This includes the CancellationException produced when disconnect() cancels
                // _serviceCreated.
                if (ex != null) {
                    uniqueCanvas.completeExceptionally(ex);
                } else {
                    doGetUniqueCanvasAsync(uniqueCanvas);
                }
            }, _executor);
        }
        else {
            doGetUniqueCanvasAsync(uniqueCanvas);
        }
        return uniqueCanvas;
    }

    /**
     * Puts the renderer and the mapper back to the state they had before any canvas was obtained.
     */
    public void releaseCanvas() {
        UniqueCanvas current = _iQInkAcceleratorUniqueCanvas.get();
        if (current != null) {
            current.release();
        }
        _iQInkAcceleratorUniqueCanvas.set(null);
        _iQInkAcceleratorFramebufferRenderer.setCanvas(null);
        _fbCoordinateMapper.setFramebufferScaler(1f);
    }

    void doGetUniqueCanvasAsync(CompletableFuture<UniqueCanvasPayload> uniqueCanvas) {
        if (!_iQInkAcceleratorOpenFuture.isDone()) {
            // Runs itself again on the executor once the open completes normally, so the manager
            // check below sees the final result.
            _iQInkAcceleratorOpenFuture.thenAcceptAsync((status) -> doGetUniqueCanvasAsync(uniqueCanvas), _executor);
            return;
        }

        InkAcceleratorManager mgr = _mgr.get();
        if (mgr != null) {
            InkAcceleratorService iQInkAcceleratorService = _service.get();
            StateQuery stateQuery = iQInkAcceleratorService.getStateQuery();
            // Runs the two state queries side by side. The scaling is passed to the mapper even
            // when the accelerator reports it is not initialized.
            stateQuery.isInitialized().thenCombineAsync(stateQuery.getFramebufferScaling(), (isInitialized, framebufferScaling) -> {
                UniqueCanvasPayload payload = new UniqueCanvasPayload();
                payload.isInitialized = isInitialized;
                payload.framebufferScaling = framebufferScaling;
                _fbCoordinateMapper.setFramebufferScaler(framebufferScaling);
                return payload;
            }, _executor)
            .thenCombineAsync(iQInkAcceleratorService.getUniqueCanvas(), (payload, canvas) -> {
                if (payload.isInitialized) {
                    payload.canvas = canvas;
                    _iQInkAcceleratorUniqueCanvas.set(canvas);
                    _iQInkAcceleratorFramebufferRenderer.setCanvas(canvas);
                } else {
                    payload.canvas = null;
                    _iQInkAcceleratorUniqueCanvas.set(null);
                    _iQInkAcceleratorFramebufferRenderer.setCanvas(null);
                }
                return payload;
            }, _executor)
            .whenComplete((payload, ex) -> {
                if (ex != null) {
                    uniqueCanvas.completeExceptionally(ex);
                } else {
                    uniqueCanvas.complete(payload);
                }
            });
        }
        else {
            // Without a manager the caller gets the default payload instead of an error.
            uniqueCanvas.complete(new UniqueCanvasPayload());
        }
    }
}

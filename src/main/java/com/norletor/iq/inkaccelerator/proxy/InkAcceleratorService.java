/*
 * Client-side wrapper around the remote ink-accelerator service that turns its callback-style
 * binder calls into futures. The constructor makes one remote call to fetch the state-query
 * interface, so construction itself can throw RemoteException. Later calls instead report failures
 * to the manager and, where they return a future, cancel it. getUniqueCanvas gives the remote side
 * a fresh binder token along with a handler, and that same token is kept inside the resulting
 * UniqueCanvas.
 */
package com.norletor.iq.inkaccelerator.proxy;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

import com.norletor.iq.inkaccelerator.i.IInkAcceleratorService;
import com.norletor.iq.inkaccelerator.i.IUniqueCanvas;
import com.norletor.iq.inkaccelerator.i.IUniqueCanvasHandler;

import java.util.concurrent.CompletableFuture;

public class InkAcceleratorService {
    IInkAcceleratorService _remote;
    IInkAcceleratorManager _mgr;
    StateQuery _stateQuery;

    public InkAcceleratorService(IInkAcceleratorManager mgr, IInterface remote) throws RemoteException {
        // Rejects any remote interface of the wrong type before any field is set.
        if (!(remote instanceof IInkAcceleratorService)) throw new ClassCastException();
        _mgr = mgr;
        _remote = (IInkAcceleratorService)remote;
        _stateQuery = new StateQuery(mgr, _remote.getStateQuery());
    }

    public StateQuery getStateQuery() {
        return _stateQuery;
    }

    /**
     *
     * @return Future that completes with the unique canvas, or is cancelled if the remote call fails
     */
    public CompletableFuture<UniqueCanvas> getUniqueCanvas() {
        CompletableFuture<UniqueCanvas> future = new CompletableFuture<>();
        try {
            // New token for each request; the UniqueCanvas built from this request passes it back
            // on its remote calls.
            final Binder token = new Binder();
            IUniqueCanvasHandler.Stub handler = new IUniqueCanvasHandler.Stub() {
                @Override
                public void handle(IUniqueCanvas canvas) {
                    if (canvas != null) {
                        future.complete(new UniqueCanvas(_mgr, canvas, token));
                    } else {
                        // A null canvas from the remote side fails the future instead of yielding
                        // a UniqueCanvas.
                        future.completeExceptionally(new RuntimeException());
                    }
                }
            };

            _remote.getUniqueCanvas(token, handler);
        } catch (RemoteException exc) {
            _mgr.onRemoteException(exc);
            future.cancel(true);
        }
        return future;
    }

    public void reinitializeDisplayControllerFramebuffer() {
        try {
            _remote.reinitializeDisplayControllerFramebuffer();
        } catch (RemoteException exc) {
            _mgr.onRemoteException(exc);
        }
    }
}

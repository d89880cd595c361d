/*
 * Client-side wrapper for the remote state-query interface. Each query creates a future and passes
 * the remote side a handler stub that completes it with the delivered value. The future is
 * returned at once, and its value arrives later through the handler. When the outgoing call throws
 * RemoteException, the future is cancelled and the manager is notified.
 */
package com.norletor.iq.inkaccelerator.proxy;

import android.graphics.Point;
import android.os.IInterface;
import android.os.RemoteException;

import com.norletor.iq.inkaccelerator.i.IBoolHandler;
import com.norletor.iq.inkaccelerator.i.IFloatHandler;
import com.norletor.iq.inkaccelerator.i.IStateQuery;

import java.util.concurrent.CompletableFuture;

public class StateQuery {
    IStateQuery _remote;
    IInkAcceleratorManager _mgr;

    public StateQuery(IInkAcceleratorManager mgr, IInterface remote) {
        // Rejects any interface that is not the state-query type, before any field is set.
        if (!(remote instanceof IStateQuery))
            throw new ClassCastException();
        _mgr = mgr;
        _remote = (IStateQuery)remote;
    }

    /**
     * Provides a CompletableFuture that completes with Boolean true if ink acceleration is currently initialized, or Boolean false if not. The Future is cancelled if the remote call fails.
     */
    public CompletableFuture<Boolean> isInitialized() {
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        try {
            IBoolHandler.Stub handler = new IBoolHandler.Stub() {
                @Override
                public void handle(boolean b) throws RemoteException {
                    // If the future was already cancelled after a failed call, complete has no
                    // effect.
                    future.complete(b);
                }
            };
            _remote.isInitialized(handler);
        } catch (RemoteException exc) {
            future.cancel(true);
            _mgr.onRemoteException(exc);
        }
        return future;
    }

    public CompletableFuture<Point> getFramebufferSize() {
        // Uses the shared size handler and returns the handler's own future instead of a locally
        // created one.
        SizeReturnValueHandler handler = new SizeReturnValueHandler();
        try {
            _remote.getFramebufferSize(handler);
        } catch (RemoteException exc) {
            handler._future.cancel(true);
            _mgr.onRemoteException(exc);
        }
        return handler._future;
    }

    public CompletableFuture<Float> getFramebufferScaling() {
        CompletableFuture<Float> future = new CompletableFuture<>();
        try {
            IFloatHandler.Stub handler = new IFloatHandler.Stub() {
                @Override
                public void handle(float f) throws RemoteException {
                    // The primitive float is boxed to Float when the future completes.
                    future.complete(f);
                }
            };
            _remote.getFramebufferScaling(handler);
        } catch (RemoteException exc) {
            future.cancel(true);
            _mgr.onRemoteException(exc);
        }
        return future;
    }

}

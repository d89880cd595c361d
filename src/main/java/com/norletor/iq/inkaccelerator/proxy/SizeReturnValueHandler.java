/*
 * Binder callback that receives a Point from the remote side and completes its public future with
 * it; StateQuery cancels that future when its call fails.
 */
package com.norletor.iq.inkaccelerator.proxy;

import android.graphics.Point;
import android.os.RemoteException;

import com.norletor.iq.inkaccelerator.i.ISizeHandler;

import java.util.concurrent.CompletableFuture;

class SizeReturnValueHandler extends ISizeHandler.Stub {

    public CompletableFuture<Point> _future = new CompletableFuture<>();

    @Override
    public void handle(Point sz) throws RemoteException {
        _future.complete(sz);
    }
}

package com.norletor.iq.inkaccelerator.proxy;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

import com.norletor.iq.inkaccelerator.PolygonsF;
import com.norletor.iq.inkaccelerator.i.IResourceRecycler;
import com.norletor.iq.inkaccelerator.i.IUniqueCanvas;
import com.norletor.iq.inkaccelerator.i.IUniqueCanvasArgs.ClearArgs;
import com.norletor.iq.inkaccelerator.i.IUniqueCanvasArgs.DrawBitmapArgs;
import com.norletor.iq.inkaccelerator.i.IUniqueCanvasArgs.DrawConvexPolygonsArgs;

import java.util.concurrent.CompletableFuture;

/**
 * Proxy for one remote canvas. Every call sends the Binder token the canvas was obtained with.
 */
public class UniqueCanvas {
    private IUniqueCanvas _remote;
    private IInkAcceleratorManager _mgr;
    private Binder _binderToken;

    public UniqueCanvas(IInkAcceleratorManager mgr, IInterface remote, Binder binderToken) {
        if (!(remote instanceof IUniqueCanvas)) throw new ClassCastException();
        _mgr = mgr;
        _remote = (IUniqueCanvas)remote;
        _binderToken = binderToken;
    }

    /**
     * Causes the given dirty rect of the Bitmap to be drawn to the Unique Canvas, with its top-left positioned at the given position, relative to the top-left of the screen. The CompletableFuture completes when the remote side asks for the Bitmap to be recycled; until then the Bitmap must not be recycled.
     *
     * @param leftTopPosition_Screen
     * @param bitmap
     * @param dirtyRect_Screen
     * @return
     */
    public CompletableFuture<Void> drawBitmap(Point leftTopPosition_Screen, Bitmap bitmap, Rect dirtyRect_Screen) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        try {
            DrawBitmapArgs args = new DrawBitmapArgs();
            args.leftTopPosition_Screen = leftTopPosition_Screen;
            args.bitmap = bitmap;
            // Only the remote's recycle callback completes this future. If the remote never calls
            // back, the future stays pending and the bitmap must stay unrecycled.
            args.bitmapRecycler = new IResourceRecycler.Stub() {
                @Override
                public void recycleResource() throws RemoteException {
                    future.complete(null);
                }
            };
            args.dirtyRect_Screen = dirtyRect_Screen;
            _remote.drawBitmap(_binderToken, args);
        } catch (RemoteException exc) {
            _mgr.onRemoteException(exc);
            // Cancellation marks the failure for the caller. The exception itself goes only to the
            // manager.
            future.cancel(true);
        }
        return future;
    }

    /**
     * Causes the points in the PolygonsF to be drawn as filled convex polygons to the Unique Canvas, with the given color. Multiple polygons can be represented in one call.
     *
     * @param polygons
     * @param color
     */
    public void drawConvexPolygons(PolygonsF polygons, Color color) {
        try {
            DrawConvexPolygonsArgs args = new DrawConvexPolygonsArgs();
            // A null polygon set or color is sent as a 0 flag rather than throwing here.
            args.polygons = MarshallingUtils.toAIDL(polygons);
            // This method always sends paintStyle 0.
            args.paintStyle = 0;
            args.fillColor = MarshallingUtils.toAIDL(color);
            _remote.drawConvexPolygons(_binderToken, args);
        } catch (RemoteException e) {
            _mgr.onRemoteException(e);
        }
    }

    /**
     * Causes the given dirty rect of the Unique Canvas to be cleared.
     *
     * @param dirtyRect_Screen
     */
    public void clear(Rect dirtyRect_Screen) {
        try {
            ClearArgs args = new ClearArgs();
            // A null rect is sent as a 0 flag.
            args.dirtyRect_Screen = dirtyRect_Screen;
            _remote.clear(_binderToken, args);
        } catch (RemoteException e) {
            _mgr.onRemoteException(e);
        }
    }

    /**
     * Causes the screen to be cleared.
     */
    public void clearScreen() {
        try {
            _remote.clearScreen(_binderToken);
        } catch (RemoteException e) {
            _mgr.onRemoteException(e);
        }
    }

    /**
     * Like the other calls, a failure here is reported to the manager and not thrown. This object
     * keeps its token afterwards.
     */
    public void release() {
        try {
            _remote.release(_binderToken);
        } catch (RemoteException e) {
            _mgr.onRemoteException(e);
        }
    }
}

package standin.iq;

import android.graphics.Point;
import android.os.IBinder;
import android.os.RemoteException;

import com.norletor.iq.inkaccelerator.i.IBoolHandler;
import com.norletor.iq.inkaccelerator.i.IFloatHandler;
import com.norletor.iq.inkaccelerator.i.IInkAcceleratorService;
import com.norletor.iq.inkaccelerator.i.ISizeHandler;
import com.norletor.iq.inkaccelerator.i.IStateQuery;
import com.norletor.iq.inkaccelerator.i.IUniqueCanvas;
import com.norletor.iq.inkaccelerator.i.IUniqueCanvasArgs.ClearArgs;
import com.norletor.iq.inkaccelerator.i.IUniqueCanvasArgs.DrawBitmapArgs;
import com.norletor.iq.inkaccelerator.i.IUniqueCanvasArgs.DrawConvexPolygonsArgs;
import com.norletor.iq.inkaccelerator.i.IUniqueCanvasHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the board's ink accelerator service (the hardware wet-ink layer). It keeps state
 * only: whether it is initialized, the framebuffer size and scaling it is given, which token holds
 * the unique canvas, and the canvas calls it received. No drawing.
 */
public class InkAcceleratorServiceStandIn extends IInkAcceleratorService.Stub {
    private volatile boolean mInitialized;
    private volatile Point mFramebufferSize = new Point();
    private volatile float mFramebufferScaling = 1f;
    private IBinder mCanvasOwner;
    private int mFramebufferInitializations;
    private final List<String> mCanvasCalls = new ArrayList<>();

    /**
     * What the display controller reports once its framebuffer is set up.
     */
    public void setFramebuffer(boolean initialized, Point size, float scaling) {
        mInitialized = initialized;
        mFramebufferSize = size;
        mFramebufferScaling = scaling;
    }

    public synchronized IBinder getCanvasOwner() {
        return mCanvasOwner;
    }

    public synchronized int getFramebufferInitializations() {
        return mFramebufferInitializations;
    }

    /**
     * The canvas calls in order, as "name" or "name:argument".
     */
    public synchronized List<String> getCanvasCalls() {
        return new ArrayList<>(mCanvasCalls);
    }

    private final IStateQuery.Stub mStateQuery = new IStateQuery.Stub() {
        @Override
        public void isInitialized(IBoolHandler handler) throws RemoteException {
            handler.handle(mInitialized);
        }

        @Override
        public void getFramebufferSize(ISizeHandler handler) throws RemoteException {
            handler.handle(mFramebufferSize);
        }

        @Override
        public void getFramebufferScaling(IFloatHandler handler) throws RemoteException {
            handler.handle(mFramebufferScaling);
        }
    };

    private final IUniqueCanvas.Stub mCanvas = new IUniqueCanvas.Stub() {
        @Override
        public void drawBitmap(IBinder token, DrawBitmapArgs args) throws RemoteException {
            if (record(token, "drawBitmap:" + args.bitmap.getWidth() + "x" + args.bitmap.getHeight()
                    + "@" + args.leftTopPosition_Screen.x + "," + args.leftTopPosition_Screen.y)) {
                // Done with the bitmap: the client may recycle it.
                args.bitmapRecycler.recycleResource();
            }
        }

        @Override
        public void drawConvexPolygons(IBinder token, DrawConvexPolygonsArgs args) {
            record(token, "drawConvexPolygons:" + args.polygons.polygonPointCounts.length);
        }

        @Override
        public void clear(IBinder token, ClearArgs args) {
            record(token, "clear:" + (args.dirtyRect_Screen != null ? args.dirtyRect_Screen.toShortString() : "null"));
        }

        @Override
        public void clearScreen(IBinder token) {
            record(token, "clearScreen");
        }

        @Override
        public void release(IBinder token) {
            synchronized (InkAcceleratorServiceStandIn.this) {
                if (record(token, "release")) {
                    mCanvasOwner = null;
                }
            }
        }
    };

    /**
     * Only the token holding the canvas may use it.
     */
    private synchronized boolean record(IBinder token, String call) {
        if (token == null || token != mCanvasOwner) {
            return false;
        }
        mCanvasCalls.add(call);
        return true;
    }

    @Override
    public IStateQuery getStateQuery() {
        return mStateQuery;
    }

    /**
     * The canvas goes to one token at a time; a second requester gets null until it is released.
     */
    @Override
    public void getUniqueCanvas(IBinder token, IUniqueCanvasHandler handler) throws RemoteException {
        boolean granted;
        synchronized (this) {
            granted = mInitialized && (mCanvasOwner == null || mCanvasOwner == token);
            if (granted) {
                mCanvasOwner = token;
            }
        }
        handler.handle(granted ? mCanvas : null);
    }

    @Override
    public synchronized void reinitializeDisplayControllerFramebuffer() {
        mFramebufferInitializations++;
    }
}

package standin.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.norletor.bindings.inkingoverlay.WetInkLeadingEdgeNativeRendererBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Engine stand-in (see Engine): the wet-ink leading edge renderer. It keeps the pen and the
 * points not yet retired (x, y in framebuffer pixels, pressure, time); a render after new points
 * plots them as a line of the pen's colour and thickness into a bitmap that encloses them (at
 * most the maximum bitmap size, keeping the newest point) and counts the bitmap. Pressure is
 * kept, not drawn.
 */
@Implements(WetInkLeadingEdgeNativeRendererBridge.class)
public class ShadowWetInkLeadingEdgeNativeRendererBridge {
    static final class LeadingEdge {
        int penType;
        float thickness;
        int color;
        boolean ignorePressure;
        int maxWidth = Integer.MAX_VALUE;
        int maxHeight = Integer.MAX_VALUE;
        int clearColor;
        final List<float[]> points = new ArrayList<>();
        final List<Long> times = new ArrayList<>();
        boolean changed;
        Bitmap bitmap;
        final PointF topLeft = new PointF();
        long renderedBitmaps;

        void pen(int penType, float thickness, int color) {
            this.penType = penType;
            this.thickness = thickness;
            this.color = color;
            points.clear();
            times.clear();
            changed = false;
        }

        void render() {
            if (!changed || points.isEmpty()) {
                return;
            }
            float margin = thickness / 2 + 1;
            float[] last = points.get(points.size() - 1);
            float left = last[0];
            float top = last[1];
            float right = last[0];
            float bottom = last[1];
            for (float[] point : points) {
                left = Math.min(left, point[0]);
                top = Math.min(top, point[1]);
                right = Math.max(right, point[0]);
                bottom = Math.max(bottom, point[1]);
            }
            left = (float) Math.floor(left - margin);
            top = (float) Math.floor(top - margin);
            int width = Math.min(maxWidth, (int) Math.ceil(right + margin - left));
            int height = Math.min(maxHeight, (int) Math.ceil(bottom + margin - top));
            left = Math.max(left, Math.min((float) Math.floor(last[0] - width / 2f), (float) Math.ceil(right + margin) - width));
            top = Math.max(top, Math.min((float) Math.floor(last[1] - height / 2f), (float) Math.ceil(bottom + margin) - height));
            bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(clearColor);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStrokeWidth(thickness);
            paint.setStrokeCap(Paint.Cap.ROUND);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(-left, -top);
            float[] previous = points.get(0);
            for (float[] point : points) {
                canvas.drawLine(previous[0], previous[1], point[0], point[1], paint);
                previous = point;
            }
            topLeft.set(left, top);
            renderedBitmaps++;
            changed = false;
        }
    }

    private static LeadingEdge edge(long handle) {
        return Engine.get(handle, LeadingEdge.class);
    }

    @Implementation
    protected static long createNativeHandle(int penType, float thickness, int penColor) {
        LeadingEdge edge = new LeadingEdge();
        edge.pen(penType, thickness, penColor);
        return Engine.handle(edge);
    }

    @Implementation
    protected static void freeNativeHandle(long handle) {
        Engine.release(handle);
    }

    @Implementation
    protected static void nativeAddPoint(long handle, float x, float y, float pressure, long timestampMillis) {
        LeadingEdge edge = edge(handle);
        edge.points.add(new float[] {x, y, pressure});
        edge.times.add(timestampMillis);
        edge.changed = true;
    }

    @Implementation
    protected static void nativeSetIgnorePressure(long handle, boolean ignorePressure) {
        edge(handle).ignorePressure = ignorePressure;
    }

    /**
     * Retires the points older than threshold milliseconds before the newest one, which stays;
     * returns how many were retired.
     */
    @Implementation
    protected static long nativeRetirePoints(long handle, long threshold) {
        LeadingEdge edge = edge(handle);
        if (edge.times.isEmpty()) {
            return 0;
        }
        long oldest = edge.times.get(edge.times.size() - 1) - threshold;
        int retired = 0;
        while (edge.times.size() > 1 && edge.times.get(0) < oldest) {
            edge.times.remove(0);
            edge.points.remove(0);
            retired++;
        }
        return retired;
    }

    @Implementation
    protected static void nativeRender(long handle) {
        edge(handle).render();
    }

    @Implementation
    protected static Bitmap nativeGetBitmap(long handle) {
        return edge(handle).bitmap;
    }

    @Implementation
    protected static PointF nativeGetBitmapTopLeftScreenPosition(long handle) {
        return new PointF(edge(handle).topLeft.x, edge(handle).topLeft.y);
    }

    @Implementation
    protected static long nativeGetRenderedBitmapCount(long handle) {
        return edge(handle).renderedBitmaps;
    }

    @Implementation
    protected static void nativeClear(long handle) {
        LeadingEdge edge = edge(handle);
        edge.points.clear();
        edge.times.clear();
        edge.changed = false;
        if (edge.bitmap != null) {
            edge.bitmap.eraseColor(edge.clearColor);
        }
    }

    @Implementation
    protected static void nativeReinitialize(long handle, int penType, float thickness, int penColor) {
        edge(handle).pen(penType, thickness, penColor);
    }

    @Implementation
    protected static void nativeSetMaxBitmapSize(long handle, int width, int height) {
        edge(handle).maxWidth = width;
        edge(handle).maxHeight = height;
    }

    @Implementation
    protected static void nativeSetClearColor(long handle, int clearColor) {
        edge(handle).clearColor = clearColor;
    }
}

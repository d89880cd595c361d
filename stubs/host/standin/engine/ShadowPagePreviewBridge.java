package standin.engine;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.norletor.bindings.whiteboard.PagePreviewBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/**
 * Engine stand-in (see Engine): the page thumbnail. It fills the bitmap with the part of the page
 * given in canvas coordinates: white, or the workspace's background image while the page is the
 * current one, with the page's strokes plotted over it in their colour and width.
 */
@Implements(PagePreviewBridge.class)
public class ShadowPagePreviewBridge {
    @Implementation
    protected static void freeNativeHandle(long nativeHandle) {
        Engine.release(nativeHandle);
    }

    /**
     * Answers a future that is false for an unknown page.
     */
    @Implementation
    protected static long generateCanvasImage2(long nativeHandle, long page_id_mostsigbits, long page_id_leastsigbits, float top, float left, float bottom, float right, long out_canvas_image) {
        Board board = Engine.get(nativeHandle, Board.class);
        UUID pageId = new UUID(page_id_mostsigbits, page_id_leastsigbits);
        if (!board.document.pages.containsKey(pageId)) {
            return Engine.handle(Boolean.FALSE);
        }
        Bitmap out = Engine.get(out_canvas_image, Bitmap.class);
        draw(board, pageId, new RectF(left, top, right, bottom), out);
        return Engine.handle(Boolean.TRUE);
    }

    @Implementation
    protected static void finishCanvasImageGeneration(long nativeHandle) {
        Engine.get(nativeHandle, Board.class);
    }

    private static void draw(Board board, UUID pageId, RectF area, Bitmap out) {
        int width = out.getWidth();
        int height = out.getHeight();
        float scaleX = width / area.width();
        float scaleY = height / area.height();
        int[] pixels = new int[width * height];
        Workspace workspace = board.workspace;
        Bitmap background = workspace != null && pageId.equals(workspace.currentPageId) ? workspace.backgroundImage : null;
        if (background != null && !background.isRecycled()) {
            int[] source = new int[background.getWidth() * background.getHeight()];
            background.getPixels(source, 0, background.getWidth(), 0, 0, background.getWidth(), background.getHeight());
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int sx = (int) (area.left + x / scaleX);
                    int sy = (int) (area.top + y / scaleY);
                    boolean inside = sx >= 0 && sy >= 0 && sx < background.getWidth() && sy < background.getHeight();
                    pixels[y * width + x] = inside ? source[sy * background.getWidth() + sx] : Color.WHITE;
                }
            }
        } else {
            java.util.Arrays.fill(pixels, Color.WHITE);
        }
        for (Records.Annotation stroke : board.document.annotationsOf(pageId)) {
            if (!stroke.isStroke()) {
                continue;
            }
            float radius = Math.max(0.5f, stroke.width * scaleX / 2);
            float[] previous = null;
            for (float[] point : stroke.points) {
                float[] from = previous == null ? point : previous;
                float length = (float) Math.hypot((point[0] - from[0]) * scaleX, (point[1] - from[1]) * scaleY);
                for (float t = 0; t <= length; t += 0.5f) {
                    float f = length == 0 ? 0 : t / length;
                    float x = (from[0] + (point[0] - from[0]) * f - area.left) * scaleX;
                    float y = (from[1] + (point[1] - from[1]) * f - area.top) * scaleY;
                    plot(pixels, width, height, x, y, radius, stroke.color);
                }
                previous = point;
            }
        }
        out.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static void plot(int[] pixels, int width, int height, float cx, float cy, float radius, int color) {
        for (int y = (int) (cy - radius); y <= (int) (cy + radius); y++) {
            for (int x = (int) (cx - radius); x <= (int) (cx + radius); x++) {
                if (x >= 0 && y >= 0 && x < width && y < height && Math.hypot(x - cx, y - cy) <= radius) {
                    pixels[y * width + x] = color;
                }
            }
        }
    }
}

package standin.engine;

import com.norletor.bindings.cwbdocument.Brush;
import com.norletor.bindings.cwbdocument.Pen;
import com.norletor.bindings.cwbdocument.SolidBrush;
import com.norletor.bindings.cwbdocument.animation.ObjectAnimation;
import com.norletor.bindings.smartgraphictypes.CenterPoint;
import com.norletor.bindings.smartgraphictypes.PointD;
import com.norletor.bindings.smartgraphictypes.RSTTransform;
import com.norletor.bindings.smartgraphictypes.RectD;
import com.norletor.bindings.smartgraphictypes.RotationType;
import com.norletor.bindings.smartgraphictypes.SizeD;
import com.norletor.bindings.smartgraphictypes.SparseTransform;
import com.norletor.bindings.smartgraphictypes.SparseTransformType;
import com.norletor.bindings.smartgraphictypes.Transform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the engine stand-in (see Engine): the document records behind record handles. A handle
 * holds its own copy; inserting one into a document stores another copy, and reading one back
 * hands out a fresh copy, as the native records are values.
 */
final class Records {
    private Records() {
    }

    /**
     * An annotation: a shape, image or text made through the record factory, or a pen stroke made
     * by the input sink or the stroke importer.
     */
    static final class Annotation {
        static final String PEN = "pen";

        UUID id = UUID.randomUUID();
        String kind;
        SizeD size = new SizeD(0, 0);
        double x;
        double y;
        float opacity = 1f;
        boolean flippedHorizontally;
        boolean flippedVertically;
        boolean infiniteCloner;
        int lockState;
        double zIndex;
        ObjectAnimation animation;
        PointD center;
        Map<String, String> properties = new LinkedHashMap<>();
        Pen pen;
        Brush brush;
        String content;
        UUID imageId;

        /**
         * Pen strokes: the ARGB colour, the nib width and the points as (x, y, pressure) in canvas
         * pixels, with each point's time in milliseconds.
         */
        int color;
        float width;
        List<float[]> points = new ArrayList<>();
        List<Long> times = new ArrayList<>();

        Annotation(String kind) {
            this.kind = kind;
        }

        Annotation copy() {
            Annotation copy = new Annotation(kind);
            copy.id = id;
            copy.size = new SizeD(size.width, size.height);
            copy.x = x;
            copy.y = y;
            copy.opacity = opacity;
            copy.flippedHorizontally = flippedHorizontally;
            copy.flippedVertically = flippedVertically;
            copy.infiniteCloner = infiniteCloner;
            copy.lockState = lockState;
            copy.zIndex = zIndex;
            copy.animation = animation == null ? null : animation.makeCopy();
            copy.center = center == null ? null : new PointD(center.x, center.y);
            copy.properties = new LinkedHashMap<>(properties);
            copy.pen = pen == null ? null : new Pen(pen);
            copy.brush = brush == null ? null : brush.makeCopy();
            copy.content = content;
            copy.imageId = imageId;
            copy.color = color;
            copy.width = width;
            for (float[] point : points) {
                copy.points.add(point.clone());
            }
            copy.times = new ArrayList<>(times);
            return copy;
        }

        boolean isStroke() {
            return PEN.equals(kind);
        }

        /**
         * A stroke's bounds enclose its points and nib; other records span their size from
         * their position.
         */
        RectD bounds() {
            if (!isStroke()) {
                return new RectD(x, y, x + size.width, y + size.height);
            }
            RectD bounds = new RectD();
            for (float[] point : points) {
                bounds.union(new RectD(point[0] - width / 2, point[1] - width / 2, point[0] + width / 2, point[1] + width / 2));
            }
            return bounds;
        }

        /**
         * V1 records hold a sparse transform, later versions an RST transform; both carry only the
         * translation here.
         */
        Transform transform(int version) {
            if (version == 1) {
                return new SparseTransform((float) x, (float) y, 1f, 1f, 0f, CenterPoint.getInstance(), CenterPoint.getInstance(), SparseTransformType.Notebook);
            }
            return new RSTTransform(RotationType.Radians, 0, 1, 1, x, y);
        }

        void translate(double dx, double dy) {
            x += dx;
            y += dy;
            for (float[] point : points) {
                point[0] += (float) dx;
                point[1] += (float) dy;
            }
        }
    }

    static final class Page {
        UUID id = UUID.randomUUID();
        String title = "";
        SizeD size = new SizeD(0, 0);
        UUID styleId = UUID.randomUUID();
        Brush background;
        RectD screenShade = new RectD();
        SolidBrush screenShadeBrush = new SolidBrush(0xFF000000);
        boolean screenShadeVisible;

        Page copy() {
            Page copy = new Page();
            copy.id = id;
            copy.title = title;
            copy.size = new SizeD(size.width, size.height);
            copy.styleId = styleId;
            copy.background = background == null ? null : background.makeCopy();
            copy.screenShade = new RectD(screenShade);
            copy.screenShadeBrush = new SolidBrush(screenShadeBrush);
            copy.screenShadeVisible = screenShadeVisible;
            return copy;
        }
    }

    static final class PageStyle {
        UUID id = UUID.randomUUID();
        Brush background;

        PageStyle copy() {
            PageStyle copy = new PageStyle();
            copy.id = id;
            copy.background = background == null ? null : background.makeCopy();
            return copy;
        }
    }

    /**
     * What an annotation record list handle or an annotation list handle holds.
     */
    static final class AnnotationList {
        final List<Annotation> annotations = new ArrayList<>();
    }

    /**
     * What a change hint handle holds.
     */
    static final class ChangeHint {
        boolean added;
        boolean modified;
        boolean removed;
        boolean title;
        boolean size;
        boolean screenShade;
    }
}

package standin.engine;

import com.norletor.bindings.cwbdocument.CwbAnnotationRecordHandleKt;
import com.norletor.bindings.cwbdocument.animation.ObjectAnimation;
import com.norletor.bindings.smartgraphictypes.PointD;
import com.norletor.bindings.smartgraphictypes.RSTTransform;
import com.norletor.bindings.smartgraphictypes.RectD;
import com.norletor.bindings.smartgraphictypes.SizeD;
import com.norletor.bindings.smartgraphictypes.SparseTransform;
import com.norletor.bindings.smartgraphictypes.Transform;
import com.norletor.bindings.smartgraphictypes.Transform3F;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Engine stand-in (see Engine): the annotation record behind an annotation record handle. Values
 * read out are copies, so changing them changes nothing until they are set again.
 */
@Implements(CwbAnnotationRecordHandleKt.class)
public class ShadowCwbAnnotationRecordHandleKt {
    private static Records.Annotation record(long handle) {
        return Engine.get(handle, Records.Annotation.class);
    }

    @Implementation
    protected static void destroy(long handle, int version) {
        Engine.release(handle);
    }

    @Implementation
    protected static long clone(long handle, int version) {
        return Engine.handle(record(handle).copy());
    }

    @Implementation
    protected static UUID getId(long handle, int version) {
        return record(handle).id;
    }

    @Implementation
    protected static void setId(long handle, int version, UUID id) {
        record(handle).id = id;
    }

    @Implementation
    protected static ObjectAnimation getAnimation(long handle, int version) {
        ObjectAnimation animation = record(handle).animation;
        return animation == null ? null : animation.makeCopy();
    }

    @Implementation
    protected static void setAnimation(long handle, int version, ObjectAnimation animation) {
        record(handle).animation = animation.makeCopy();
    }

    @Implementation
    protected static RectD getBounds(long handle, int version) {
        return record(handle).bounds();
    }

    @Implementation
    protected static PointD getCenter(long handle, int version) {
        Records.Annotation record = record(handle);
        if (record.center != null) {
            return new PointD(record.center.x, record.center.y);
        }
        RectD bounds = record.bounds();
        return new PointD((bounds.left + bounds.right) / 2, (bounds.top + bounds.bottom) / 2);
    }

    @Implementation
    protected static void setCenter(long handle, int version, double x, double y) {
        record(handle).center = new PointD(x, y);
    }

    @Implementation
    protected static void clearCenter(long handle, int version) {
        record(handle).center = null;
    }

    /**
     * Records here hold no groups, so they have no children.
     */
    @Implementation
    protected static Long[] getChildren(long handle, int version) {
        record(handle);
        return new Long[0];
    }

    @Implementation
    protected static boolean getFlippedHorizontally(long handle, int version) {
        return record(handle).flippedHorizontally;
    }

    @Implementation
    protected static void setFlippedHorizontally(long handle, int version, boolean flipped) {
        record(handle).flippedHorizontally = flipped;
    }

    @Implementation
    protected static boolean getFlippedVertically(long handle, int version) {
        return record(handle).flippedVertically;
    }

    @Implementation
    protected static void setFlippedVertically(long handle, int version, boolean flipped) {
        record(handle).flippedVertically = flipped;
    }

    @Implementation
    protected static Set<UUID> getImageResourceIds(long handle, int version) {
        UUID imageId = record(handle).imageId;
        return imageId == null ? Collections.emptySet() : Collections.singleton(imageId);
    }

    @Implementation
    protected static void resetImageResourceIds(long handle, int version) {
        Records.Annotation record = record(handle);
        if (record.imageId != null) {
            record.imageId = UUID.randomUUID();
        }
    }

    @Implementation
    protected static boolean getIsInfiniteCloner(long handle, int version) {
        return record(handle).infiniteCloner;
    }

    @Implementation
    protected static void setIsInfiniteCloner(long handle, int version, boolean isInfiniteCloner) {
        record(handle).infiniteCloner = isInfiniteCloner;
    }

    @Implementation
    protected static int getLockState(long handle, int version) {
        return record(handle).lockState;
    }

    @Implementation
    protected static void setLockState(long handle, int version, int lockState) {
        record(handle).lockState = lockState;
    }

    @Implementation
    protected static float getOpacity(long handle, int version) {
        return record(handle).opacity;
    }

    @Implementation
    protected static void setOpacity(long handle, int version, float opacity) {
        record(handle).opacity = opacity;
    }

    @Implementation
    protected static Map<String, String> getProperties(long handle, int version) {
        return new LinkedHashMap<>(record(handle).properties);
    }

    @Implementation
    protected static void setProperties(long handle, int version, Map<String, String> properties) {
        record(handle).properties = new LinkedHashMap<>(properties);
    }

    @Implementation
    protected static String getProperty(long handle, int version, String key) {
        return record(handle).properties.get(key);
    }

    /**
     * A null value removes the key.
     */
    @Implementation
    protected static void setProperty(long handle, int version, String key, String value) {
        if (value == null) {
            record(handle).properties.remove(key);
        } else {
            record(handle).properties.put(key, value);
        }
    }

    @Implementation
    protected static SizeD getSize(long handle, int version) {
        Records.Annotation record = record(handle);
        if (record.isStroke()) {
            return record.bounds().toSize();
        }
        return new SizeD(record.size.width, record.size.height);
    }

    @Implementation
    protected static Transform getTransform(long handle, int version) {
        return record(handle).transform(version);
    }

    @Implementation
    protected static void setRstTransform(long handle, int version, RSTTransform transform) {
        moveTo(record(handle), transform.translateX, transform.translateY);
    }

    @Implementation
    protected static void setSparseTransform(long handle, int version, SparseTransform transform) {
        moveTo(record(handle), transform.translateX, transform.translateY);
    }

    /**
     * Only the translation of the matrix (its third column) is kept.
     */
    @Implementation
    protected static void setTransform3F(long handle, int version, Transform3F transform) {
        moveTo(record(handle), transform.matrix[2], transform.matrix[5]);
    }

    private static void moveTo(Records.Annotation record, double x, double y) {
        record.translate(x - record.x, y - record.y);
    }

    @Implementation
    protected static void translate(long handle, int version, double tx, double ty) {
        record(handle).translate(tx, ty);
    }

    @Implementation
    protected static double getZIndex(long handle, int version) {
        return record(handle).zIndex;
    }

    @Implementation
    protected static void setZIndex(long handle, int version, double zIndex) {
        record(handle).zIndex = zIndex;
    }

    @Implementation
    protected static long getZIndexLong(long handle, int version) {
        return (long) record(handle).zIndex;
    }

    @Implementation
    protected static void setZIndexLong(long handle, int version, long zIndex) {
        record(handle).zIndex = zIndex;
    }
}

package standin.engine;

import com.norletor.bindings.cwbdocument.Brush;
import com.norletor.bindings.cwbdocument.CwbPageStyleRecordHandleKt;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/**
 * Engine stand-in (see Engine): the page style record behind a page style record handle.
 */
@Implements(CwbPageStyleRecordHandleKt.class)
public class ShadowCwbPageStyleRecordHandleKt {
    private static Records.PageStyle style(long handle) {
        return Engine.get(handle, Records.PageStyle.class);
    }

    @Implementation
    protected static long create(int version) {
        return Engine.handle(new Records.PageStyle());
    }

    @Implementation
    protected static long clone(long handle, int version) {
        return Engine.handle(style(handle).copy());
    }

    @Implementation
    protected static void destroy(long handle, int version) {
        Engine.release(handle);
    }

    @Implementation
    protected static Brush getBackground(long handle, int version) {
        Brush background = style(handle).background;
        return background == null ? null : background.makeCopy();
    }

    @Implementation
    protected static void setBackground(long handle, int version, Brush brush) {
        style(handle).background = brush == null ? null : brush.makeCopy();
    }

    @Implementation
    protected static UUID getId(long handle, int version) {
        return style(handle).id;
    }

    @Implementation
    protected static void setId(long handle, int version, UUID id) {
        style(handle).id = id;
    }
}

package standin.engine;

import com.norletor.bindings.cwbdocument.Brush;
import com.norletor.bindings.cwbdocument.CwbPageRecordHandleKt;
import com.norletor.bindings.cwbdocument.SolidBrush;
import com.norletor.bindings.smartgraphictypes.RectD;
import com.norletor.bindings.smartgraphictypes.SizeD;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/**
 * Engine stand-in (see Engine): the page record behind a page record handle.
 */
@Implements(CwbPageRecordHandleKt.class)
public class ShadowCwbPageRecordHandleKt {
    private static Records.Page page(long handle) {
        return Engine.get(handle, Records.Page.class);
    }

    @Implementation
    protected static long create(int version) {
        return Engine.handle(new Records.Page());
    }

    @Implementation
    protected static long clone(long handle, int version) {
        return Engine.handle(page(handle).copy());
    }

    @Implementation
    protected static void destroy(long handle, int version) {
        Engine.release(handle);
    }

    @Implementation
    protected static Brush getBackgroundBrush(long handle, int version) {
        Brush background = page(handle).background;
        return background == null ? null : background.makeCopy();
    }

    @Implementation
    protected static void setBackgroundBrush(long handle, int version, Brush brush) {
        page(handle).background = brush == null ? null : brush.makeCopy();
    }

    @Implementation
    protected static UUID getId(long handle, int version) {
        return page(handle).id;
    }

    @Implementation
    protected static void setId(long handle, int version, UUID pageId) {
        page(handle).id = pageId;
    }

    @Implementation
    protected static RectD getScreenShade(long handle, int version) {
        return new RectD(page(handle).screenShade);
    }

    @Implementation
    protected static void setScreenShade(long handle, int version, RectD screenShade) {
        page(handle).screenShade = new RectD(screenShade);
    }

    @Implementation
    protected static SolidBrush getScreenShadeBrush(long handle, int version) {
        return new SolidBrush(page(handle).screenShadeBrush);
    }

    @Implementation
    protected static void setScreenShadeBrush(long handle, int version, SolidBrush brush) {
        page(handle).screenShadeBrush = new SolidBrush(brush);
    }

    @Implementation
    protected static boolean getScreenShadeVisible(long handle, int version) {
        return page(handle).screenShadeVisible;
    }

    @Implementation
    protected static void setScreenShadeVisible(long handle, int version, boolean visible) {
        page(handle).screenShadeVisible = visible;
    }

    @Implementation
    protected static SizeD getSize(long handle, int version) {
        SizeD size = page(handle).size;
        return new SizeD(size.width, size.height);
    }

    @Implementation
    protected static void setSize(long handle, int version, SizeD size) {
        page(handle).size = new SizeD(size.width, size.height);
    }

    @Implementation
    protected static UUID getStyleId(long handle, int version) {
        return page(handle).styleId;
    }

    @Implementation
    protected static void setStyleId(long handle, int version, UUID styleId) {
        page(handle).styleId = styleId;
    }

    @Implementation
    protected static String getTitle(long handle, int version) {
        return page(handle).title;
    }

    @Implementation
    protected static void setTitle(long handle, int version, String title) {
        page(handle).title = title;
    }
}

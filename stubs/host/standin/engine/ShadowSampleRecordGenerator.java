package standin.engine;

import com.norletor.bindings.cwbdocument.Brush;
import com.norletor.bindings.cwbdocument.CwbPageRecordHandle;
import com.norletor.bindings.cwbdocument.CwbPageStyleRecordHandle;
import com.norletor.bindings.cwbdocument.PageRecordHandle;
import com.norletor.bindings.cwbdocument.PageStyleRecordHandle;
import com.norletor.bindings.whiteboard.document.SampleRecordGenerator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/**
 * Engine stand-in (see Engine): the sample page and page style records the app starts its page
 * with. As the app uses them, a UUID given as the style's background name is the style's id, and
 * one given as the page's description names the page's style.
 */
@Implements(SampleRecordGenerator.class)
public class ShadowSampleRecordGenerator {
    @Implementation
    protected static PageStyleRecordHandle createPageStyleRecord(String backgroundFileName, Brush brush, int version) {
        Records.PageStyle style = new Records.PageStyle();
        style.id = uuidOr(backgroundFileName, style.id);
        style.background = brush == null ? null : brush.makeCopy();
        return new CwbPageStyleRecordHandle(Engine.handle(style), version);
    }

    @Implementation
    protected static PageRecordHandle createPageRecord(String id, String name, String description, int version) {
        Records.Page page = new Records.Page();
        page.id = UUID.fromString(id);
        page.title = name;
        page.styleId = uuidOr(description, page.styleId);
        return new CwbPageRecordHandle(Engine.handle(page), version);
    }

    private static UUID uuidOr(String text, UUID otherwise) {
        try {
            return UUID.fromString(text);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}

package standin.engine;

import com.google.gson.JsonParseException;
import com.norletor.bindings.lppdocument.LppDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Engine stand-in (see Engine): the converter between records and their JSON form. The stand-in
 * writes the records as it holds them (see Notebooks.GSON), whatever the LPP version and context
 * asked for; JSON it cannot read gives handle 0. The document keeps the last page it read, and
 * the Firebase encoding switch as set.
 */
@Implements(LppDocument.class)
public class ShadowLppDocument {
    static final class Converter {
        final int version;
        final long context;
        boolean useFirebaseEncoding;
        Records.Page page;

        Converter(int version, long context) {
            this.version = version;
            this.context = context;
        }
    }

    private static Converter converter(long handle) {
        return Engine.get(handle, Converter.class);
    }

    private static <T> T parse(String json, Class<T> type) {
        try {
            return Notebooks.GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    @Implementation
    protected static long nativeInitialize(int lppVersion, long lppContext) {
        return Engine.handle(new Converter(lppVersion, lppContext));
    }

    @Implementation
    protected static void nativeDestroy(long nativeHandle) {
        Engine.release(nativeHandle);
    }

    @Implementation
    protected static byte[] nativeJsonFromRecordHandle(long nativeHandle, long recordHandle) {
        converter(nativeHandle);
        return Notebooks.GSON.toJson(Engine.get(recordHandle, Records.Annotation.class)).getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    protected static long nativeRecordHandleFromJson(long nativeHandle, String json) {
        converter(nativeHandle);
        Records.Annotation annotation = parse(json, Records.Annotation.class);
        return annotation == null ? 0 : Engine.handle(annotation);
    }

    @Implementation
    protected static String nativeJsonFromRecordListHandle(long nativeHandle, long recordListHandle) {
        converter(nativeHandle);
        return Notebooks.GSON.toJson(Engine.get(recordListHandle, Records.AnnotationList.class).annotations);
    }

    @Implementation
    protected static String nativeJsonPageMetaFromPageRecordHandle(long nativeHandle, long pageRecordHandle) {
        converter(nativeHandle);
        return Notebooks.GSON.toJson(Engine.get(pageRecordHandle, Records.Page.class));
    }

    /**
     * A new page record with the page meta read; it is also the document's page from now on.
     */
    @Implementation
    protected static long nativePageMetaFromJson(long nativeHandle, String json, long recordHandle) {
        Records.Page page = parse(json, Records.Page.class);
        if (page == null) {
            return 0;
        }
        converter(nativeHandle).page = page.copy();
        return Engine.handle(page);
    }

    @Implementation
    protected static long nativePageRecordHandle(long nativeHandle) {
        Records.Page page = converter(nativeHandle).page;
        return page == null ? 0 : Engine.handle(page.copy());
    }

    @Implementation
    protected static void nativeSetUseFirebaseEncoding(long nativeHandle, boolean useFirebaseEncoding) {
        converter(nativeHandle).useFirebaseEncoding = useFirebaseEncoding;
    }

    /**
     * The page style (of a page style record, or the style a page record names, with the page's
     * background) with the annotations given.
     */
    @Implementation
    protected static String nativeJsonPageStyleFromAnnotations(long nativeHandle, long pageMetaHandle, ArrayList<Long> recordHandles) {
        converter(nativeHandle);
        Notebooks.StyleEntry entry = new Notebooks.StyleEntry();
        Object record = Engine.get(pageMetaHandle, Object.class);
        if (record instanceof Records.Page) {
            Records.Page page = (Records.Page) record;
            entry.style = new Records.PageStyle();
            entry.style.id = page.styleId;
            entry.style.background = page.background;
        } else {
            entry.style = (Records.PageStyle) record;
        }
        for (Long handle : recordHandles) {
            entry.annotations.add(Engine.get(handle, Records.Annotation.class));
        }
        return Notebooks.GSON.toJson(entry);
    }

    /**
     * A new page style record; the handles of the style's annotations are added to the list.
     */
    @Implementation
    protected static long nativeStyleFromJson(long nativeHandle, String json, ArrayList<Long> recordHandles) {
        converter(nativeHandle);
        Notebooks.StyleEntry entry = parse(json, Notebooks.StyleEntry.class);
        if (entry == null || entry.style == null) {
            return 0;
        }
        for (Records.Annotation annotation : entry.annotations) {
            recordHandles.add(Engine.handle(annotation));
        }
        return Engine.handle(entry.style);
    }
}

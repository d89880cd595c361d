package standin.engine;

import com.norletor.bindings.cwbdocument.Brush;
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordFactoryKt;
import com.norletor.bindings.cwbdocument.Pen;
import com.norletor.bindings.smartgraphictypes.PointD;
import com.norletor.bindings.smartgraphictypes.SizeD;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Engine stand-in (see Engine): new annotation records of each kind the factory makes. The
 * record keeps what it was made from; its id is new.
 */
@Implements(CwbAnnotationRecordFactoryKt.class)
public class ShadowCwbAnnotationRecordFactoryKt {
    private static long create(String kind, SizeD size) {
        Records.Annotation record = new Records.Annotation(kind);
        if (size != null) {
            record.size = new SizeD(size.width, size.height);
        }
        return Engine.handle(record);
    }

    @Implementation
    protected static long createRectangleAnnotationRecord(int version, SizeD size, Pen pen, Brush brush) {
        long handle = create("rectangle", size);
        Records.Annotation record = Engine.get(handle, Records.Annotation.class);
        record.pen = new Pen(pen);
        record.brush = brush == null ? null : brush.makeCopy();
        return handle;
    }

    @Implementation
    protected static long createEllipseAnnotationRecord(int version, PointD radii, Pen pen) {
        long handle = create("ellipse", new SizeD(2 * radii.x, 2 * radii.y));
        Engine.get(handle, Records.Annotation.class).pen = new Pen(pen);
        return handle;
    }

    @Implementation
    protected static long createPathAnnotationRecord(int version, String path, Pen pen) {
        long handle = create("path", null);
        Records.Annotation record = Engine.get(handle, Records.Annotation.class);
        record.content = path;
        record.pen = new Pen(pen);
        return handle;
    }

    /**
     * The text comes as SVG text markup. What it holds is kept under the text record keys:
     * editWidth and editHeight of the text element, fontColor, fontSize, fontWeight and
     * fontFamily of the innermost span, and the text itself; markup that does not parse throws.
     */
    @Implementation
    protected static long createTextAnnotationRecord(int version, SizeD size, String text) throws Exception {
        long handle = create("text", size);
        Records.Annotation record = Engine.get(handle, Records.Annotation.class);
        record.content = text;
        Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(text))).getDocumentElement();
        record.properties.put("editWidth", element.getAttribute("editwidth"));
        record.properties.put("editHeight", element.getAttribute("editheight"));
        NodeList spans = element.getElementsByTagName("tspan");
        Element span = (Element) spans.item(spans.getLength() - 1);
        record.properties.put("fontColor", span.getAttribute("fill"));
        record.properties.put("fontSize", span.getAttribute("font-size"));
        record.properties.put("fontWeight", span.getAttribute("font-weight"));
        record.properties.put("fontFamily", span.getAttribute("font-family"));
        record.properties.put("text", span.getTextContent());
        return handle;
    }

    @Implementation
    protected static long createRulerAnnotationRecord(int version, SizeD size) {
        return create("ruler", size);
    }

    @Implementation
    protected static long createGeodreieckAnnotationRecord(int version, SizeD size) {
        return create("geodreieck", size);
    }

    @Implementation
    protected static long createImageAnnotationRecord(int version, UUID id, SizeD size) {
        long handle = create("image", size);
        Engine.get(handle, Records.Annotation.class).imageId = id;
        return handle;
    }

    @Implementation
    protected static long createProtractorAnnotationRecord(int version) {
        return create("protractor", null);
    }

    @Implementation
    protected static long createCompassAnnotationRecord(int version) {
        return create("compass", null);
    }
}

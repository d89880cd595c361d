package standin.engine;

import com.norletor.bindings.strokesexporter.StrokeExporter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Engine stand-in (see Engine): the pen strokes of an annotation record list as an ink-protocol
 * message stream (Strokes), in the list's order; other records are left out.
 */
@Implements(StrokeExporter.class)
public class ShadowStrokeExporter {
    @Implementation
    protected byte[] convertStrokes(long annotList) {
        List<Strokes.Trajectory> strokes = new ArrayList<>();
        for (Records.Annotation annotation : Engine.get(annotList, Records.AnnotationList.class).annotations) {
            if (annotation.isStroke()) {
                strokes.add(Strokes.fromRecord(annotation));
            }
        }
        return Strokes.encode(strokes);
    }
}

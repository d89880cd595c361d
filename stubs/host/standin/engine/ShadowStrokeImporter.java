package standin.engine;

import com.norletor.bindings.strokesexporter.StrokeImporter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * Engine stand-in (see Engine): the strokes of an ink-protocol message stream (Strokes) as new V1
 * pen annotation records, after its eraser strokes have removed what they erase.
 */
@Implements(StrokeImporter.class)
public class ShadowStrokeImporter {
    @Implementation
    protected static long createNativeHandle() {
        return Engine.handle(new Object());
    }

    @Implementation
    protected static void freeNativeHandle(long nativeHandle) {
        Engine.release(nativeHandle);
    }

    @Implementation
    protected long[] getStrokeRefs(byte[] data, long nativeHandle) {
        Engine.get(nativeHandle, Object.class);
        List<Strokes.Trajectory> strokes = Strokes.keyFrame(Strokes.decode(data));
        long[] records = new long[strokes.size()];
        for (int i = 0; i < records.length; i++) {
            records[i] = Engine.handle(Strokes.toRecord(strokes.get(i)));
        }
        return records;
    }
}

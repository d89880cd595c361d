package standin.engine;

import com.norletor.bindings.whiteboard.TestProbesBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Engine stand-in (see Engine): a whiteboard's test probes. The probes are the engine's own and
 * the stand-in knows none: it keeps the switch and the probes dispatched while enabled (as
 * "id file parameters"), and a probe's result is empty.
 */
@Implements(TestProbesBridge.class)
public class ShadowTestProbesBridge {
    static final class Probes {
        boolean enabled;
        final List<String> dispatched = new ArrayList<>();

        void dispatch(int probeId, String file, String parameters) {
            if (enabled) {
                dispatched.add(probeId + " " + file + " " + parameters);
            }
        }
    }

    @Implementation
    protected static void enable(long nativePointer, boolean enable) {
        Engine.get(nativePointer, Probes.class).enabled = enable;
    }

    @Implementation
    protected static void dispatchProbe(long nativePointer, int probeId, String file, String parameters) {
        Engine.get(nativePointer, Probes.class).dispatch(probeId, file, parameters);
    }

    @Implementation
    protected static String dispatchProbeAndGetResult(long nativePointer, int probeId, String file, String parameters) {
        Engine.get(nativePointer, Probes.class).dispatch(probeId, file, parameters);
        return "";
    }

    @Implementation
    protected static void freeNativeHandle(long nativePointer) {
        Engine.release(nativePointer);
    }
}

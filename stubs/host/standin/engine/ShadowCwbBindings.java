package standin.engine;

import com.norletor.bindings.CwbBindings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in (see Engine): the library load. The engine is these shadows, so there is no
 * libcwb-bindings-android to load and no hidden API to open.
 */
@Implements(CwbBindings.class)
public class ShadowCwbBindings {
    @Implementation
    protected static void __staticInitializer__() {
    }
}

package standin.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native whiteboard engine libcwb-bindings-android. The engine's natives are
 * Robolectric shadows of the binding classes (the Shadow* classes of this package, listed in
 * robolectric.properties with the bindings' packages as instrumented packages). They keep plain
 * in-memory state: each native object the Java side holds as a long handle is a Java object in
 * the table below. Nothing is drawn, except the page preview, which plots the page's strokes.
 *
 * install() is the registration entry for a Robolectric run: it starts the engine with no
 * objects, as a freshly loaded library.
 */
public final class Engine {
    private static final Map<Long, Object> sObjects = new HashMap<>();
    private static long sNextHandle = 1;

    private Engine() {
    }

    /**
     * Handles are never reused, so a finalizer that frees a handle of an earlier run frees nothing.
     */
    public static synchronized void install() {
        sObjects.clear();
    }

    /**
     * A new handle for the object; the handle stays valid until released.
     */
    static synchronized long handle(Object object) {
        long handle = sNextHandle++;
        sObjects.put(handle, object);
        return handle;
    }

    /**
     * The object behind a live handle. A zero or freed handle throws, where the native engine
     * would crash.
     */
    static synchronized <T> T get(long handle, Class<T> type) {
        Object object = sObjects.get(handle);
        if (object == null) {
            throw new IllegalStateException("No engine object for handle " + handle);
        }
        return type.cast(object);
    }

    /**
     * Frees the handle and returns its object, for calls that take ownership of what a handle holds.
     */
    static synchronized <T> T take(long handle, Class<T> type) {
        T object = get(handle, type);
        sObjects.remove(handle);
        return object;
    }

    /**
     * Frees the handle; freeing 0 or a freed handle does nothing.
     */
    static synchronized void release(long handle) {
        sObjects.remove(handle);
    }
}

package standin.board;

import android.app.BoardServiceFetcher;
import android.os.IBinder;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Registers a board system service under its name, so that Context.getSystemService(name) hands
 * out its binder in every context of the Robolectric run, as the board's service manager would:
 * it puts a fetcher into the platform's registry of system services
 * (android.app.SystemServiceRegistry), the table every ContextImpl looks names up in.
 */
public final class SystemServices {

    private SystemServices() {
    }

    @SuppressWarnings("unchecked")
    public static void register(String name, IBinder binder) {
        try {
            Field fetchers = Class.forName("android.app.SystemServiceRegistry")
                    .getDeclaredField("SYSTEM_SERVICE_FETCHERS");
            fetchers.setAccessible(true);
            ((Map<String, Object>) fetchers.get(null)).put(name, BoardServiceFetcher.create(binder));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot register system service " + name, e);
        }
    }
}

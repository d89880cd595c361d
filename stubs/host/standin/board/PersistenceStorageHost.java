package standin.board;

import android.app.Application;
import android.os.ISMARTPersistenceStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the board's "SMARTPersistenceStorage" system service: the board's facts by key, as
 * put here (for example "iq_enabled", "iq_pro_launcher_enabled", "module_type"); none at first.
 */
public final class PersistenceStorageHost extends ISMARTPersistenceStorage.Stub {
    public static final String SERVICE_NAME = "SMARTPersistenceStorage";

    private final Map<String, String> mValues = new HashMap<>();

    public static PersistenceStorageHost install(Application application) {
        PersistenceStorageHost host = new PersistenceStorageHost();
        SystemServices.register(SERVICE_NAME, host);
        return host;
    }

    public synchronized void put(String key, String value) {
        mValues.put(key, value);
    }

    @Override
    public synchronized String getValue(String key) {
        return mValues.get(key);
    }
}

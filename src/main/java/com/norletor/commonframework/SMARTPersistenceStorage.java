package com.norletor.commonframework;

import android.content.Context;
import android.os.IBinder;
import android.os.ISMARTPersistenceStorage;
import android.os.RemoteException;
import android.util.Log;

/**
 * Reads the board's persistent storage (the "SMARTPersistenceStorage" system service), where the
 * board keeps facts about itself by key.
 */
public final class SMARTPersistenceStorage {
    private static final String TAG = "SMARTPersistenceStorage";
    private static final String SERVICE_NAME = "SMARTPersistenceStorage";

    static final String KEY_MODULE_TYPE = "module_type";
    static final String KEY_IQ_ENABLED = "iq_enabled";
    public static final String KEY_IQ_PRO_LAUNCHER_ENABLED = "iq_pro_launcher_enabled";

    private final ISMARTPersistenceStorage mService;

    private SMARTPersistenceStorage(ISMARTPersistenceStorage service) {
        mService = service;
    }

    /**
     * Null when the board has no such service.
     */
    public static SMARTPersistenceStorage create(Context context) {
        ISMARTPersistenceStorage service =
                ISMARTPersistenceStorage.Stub.asInterface((IBinder) context.getSystemService(SERVICE_NAME));
        return service != null ? new SMARTPersistenceStorage(service) : null;
    }

    /**
     * A type the storage does not hold, or one this library does not know, is Unknown.
     */
    public ModuleType getModuleType() {
        String value = getValue(KEY_MODULE_TYPE);
        for (ModuleType type : ModuleType.values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return ModuleType.Unknown;
    }

    /**
     * The stored value, or null when the key is not stored or the service fails.
     */
    String getValue(String key) {
        try {
            return mService.getValue(key);
        } catch (RemoteException e) {
            Log.e(TAG, "Cannot read " + key, e);
            return null;
        }
    }

    /**
     * An absent value reads as defaultValue; any other value is true only for "true", in any case.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getValue(key);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }
}

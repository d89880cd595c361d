package android.os;

/**
 * Stand-in for the board build's hidden android.os.SysProperties: reads a system property.
 * Here it is Android's own SystemProperties, so a test or the host sets values with
 * SystemProperties.set.
 */
public final class SysProperties {
    private SysProperties() {
    }

    public static String getString(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }
}

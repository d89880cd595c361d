package standin.renvivex;

import android.app.Application;

import org.robolectric.Robolectric;

/**
 * Registers the board vendor's host stand-ins for a Robolectric run: the OS-service provider.
 * The vendor native libraries' stand-ins are shadows, listed in robolectric.properties; the
 * board's identity comes from system properties (ShadowSystemProperties.override, e.g.
 * "ro.cvte.ic").
 */
public final class RenvivexHosts {
    public static OsServiceProviderStandIn osService;

    private RenvivexHosts() {
    }

    public static void install(Application application) {
        osService = Robolectric.setupContentProvider(OsServiceProviderStandIn.class, OsServiceProviderStandIn.AUTHORITY);
    }
}

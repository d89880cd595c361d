package android.app;

import android.os.IBinder;

/**
 * Test-side helper, not a platform class: makes the fetcher that standin.board.SystemServices
 * puts into the platform's registry of system services for a board service. It has to be an
 * anonymous SystemServiceRegistry.StaticServiceFetcher, a package-private class, because
 * Robolectric's reset of that registry after each test accepts only the platform's own kinds of
 * fetcher; hence this package.
 */
public final class BoardServiceFetcher {

    private BoardServiceFetcher() {
    }

    public static Object create(IBinder binder) {
        return new SystemServiceRegistry.StaticServiceFetcher<IBinder>() {
            @Override
            public IBinder createService() {
                return binder;
            }
        };
    }
}

package standin.iq;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.IBinder;

import com.norletor.iq.featureflags.FeatureFlagsManager;
import com.norletor.iq.inkaccelerator.InkAcceleratorManager;
import com.norletor.iq.toolexplorer.providers.Contracts;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * Registers the board's iq host stand-ins for a Robolectric run: the HW data, feature flags and
 * ink accelerator services as the binders their components bind to, and the stamp graphics
 * provider under both its authorities. The iq-touch library stand-in is a shadow, listed in
 * robolectric.properties.
 */
public final class IqHosts {
    public static HwDataServiceStandIn hwData;
    public static FeatureFlagsServiceStandIn featureFlags;
    public static InkAcceleratorServiceStandIn inkAccelerator;
    public static StampGraphicsProviderStandIn stampGraphics;

    private IqHosts() {
    }

    public static void install(Application application) {
        ShadowApplication shadowApplication = Shadows.shadowOf(application);
        hwData = new HwDataServiceStandIn();
        bind(shadowApplication, HwDataServiceStandIn.COMPONENT, hwData);
        featureFlags = new FeatureFlagsServiceStandIn();
        bind(shadowApplication, FeatureFlagsManager.SERVICE_NAME, featureFlags);
        inkAccelerator = new InkAcceleratorServiceStandIn();
        bind(shadowApplication, InkAcceleratorManager.SERVICE_NAME, inkAccelerator);

        ProviderInfo stampGraphicsInfo = new ProviderInfo();
        stampGraphicsInfo.authority = Contracts.GLOBAL_AUTHORITY + ";" + Contracts.PER_USER_AUTHORITY;
        stampGraphics = Robolectric.buildContentProvider(StampGraphicsProviderStandIn.class).create(stampGraphicsInfo).get();
    }

    /**
     * Binding the component (as the clients' explicit intents name it) gives the binder.
     */
    private static void bind(ShadowApplication shadowApplication, String component, IBinder binder) {
        ComponentName name = ComponentName.unflattenFromString(component);
        shadowApplication.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, binder);
    }

    /**
     * Runs the main looper until the future is done (binder callbacks arrive on other threads and
     * post back to it), for at most five seconds, and returns its result.
     */
    public static <T> T await(Future<T> future) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!future.isDone() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        return future.get(0, TimeUnit.MILLISECONDS);
    }
}

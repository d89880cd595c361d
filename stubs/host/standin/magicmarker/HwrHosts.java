package standin.magicmarker;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.norletor.bindings.magicmarker.internal.hwrservice.LocalHWRService;

import java.io.File;
import java.io.IOException;

import kotlinx.coroutines.CoroutineScopeKt;
import standin.board.AdvancedSettingsHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the handwriting recognition hosts for a Robolectric run:
 * - the asset download server's stand-in, started on the given folder; the board's advanced
 *   setting "handwriting_assets_url" points the installer at it, so that no run reaches the host
 *   the code names. The advanced-settings provider (standin.board.AdvancedSettingsHost) must be
 *   registered first. Stop the server at the end of the run.
 * - the HWR service app (component com.norletor.hwrservice/.HWRService), which serves the same
 *   IHWRService as the library's in-process LocalHWRService: that service, on its own files
 *   folder "hwrservice" (its settings share the run's "hwr_settings" preferences), is the binder
 *   its component binds to.
 */
public final class HwrHosts {
    public static AssetServerStandIn assetServer;
    public static LocalHWRService hwrServiceApp;

    private HwrHosts() {
    }

    public static AssetServerStandIn install(Application application, File servedFolder) throws IOException {
        assetServer = new AssetServerStandIn(servedFolder);
        ContentValues values = new ContentValues();
        values.put("handwriting_assets_url", assetServer.url());
        application.getContentResolver().insert(Uri.parse("content://" + AdvancedSettingsHost.AUTHORITY), values);

        hwrServiceApp = new LocalHWRService(application, CoroutineScopeKt.MainScope(),
                new File(application.getFilesDir(), "hwrservice"));
        ComponentName component = new ComponentName("com.norletor.hwrservice", "com.norletor.hwrservice.HWRService");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(component), component, hwrServiceApp);
        return assetServer;
    }
}

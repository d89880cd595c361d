package standin.magicmarker;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import standin.board.AdvancedSettingsHost;

import java.io.File;
import java.io.IOException;

/**
 * Registers the handwriting recognition hosts for a Robolectric run: starts the asset download
 * server's stand-in on the given folder and points the installer at it through the board's
 * advanced setting "handwriting_assets_url", so that no run reaches the host the code names. The
 * advanced-settings provider (standin.board.AdvancedSettingsHost) must be registered first. Stop
 * the returned server at the end of the run.
 */
public final class HwrHosts {
    private HwrHosts() {
    }

    public static AssetServerStandIn install(Application application, File servedFolder) throws IOException {
        AssetServerStandIn server = new AssetServerStandIn(servedFolder);
        ContentValues values = new ContentValues();
        values.put("handwriting_assets_url", server.url());
        application.getContentResolver().insert(Uri.parse("content://" + AdvancedSettingsHost.AUTHORITY), values);
        return server;
    }
}

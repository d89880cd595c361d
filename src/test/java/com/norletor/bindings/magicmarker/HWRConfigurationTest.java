package com.norletor.bindings.magicmarker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.norletor.bindings.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import standin.board.AdvancedSettingsHost;
import standin.magicmarker.AssetServerStandIn;
import standin.magicmarker.HwrHosts;

import static org.robolectric.Shadows.shadowOf;

/**
 * H1: the handwriting language dialog of HWRConfiguration on an activity, with its in-process
 * locale service and the asset download server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HWRConfigurationTest {
    private AssetServerStandIn server;
    private CoroutineScope scope;
    private Activity activity;
    private SharedPreferences hwrSettings;
    private File assets;
    private AlertDialog dialog;
    private Spinner spinner;
    private TextView status;
    private Button action;

    @Before
    public void setUp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        AdvancedSettingsHost.install(application);
        server = HwrHosts.install(application, new File(getClass().getResource("/hwr-assets").toURI()));
        scope = CoroutineScopeKt.MainScope();
        activity = Robolectric.setupActivity(Activity.class);
        hwrSettings = application.getSharedPreferences("hwr_settings", 0);
        assets = new File(application.getFilesDir(), "HWR/recognition_assets_text");

        new HWRConfiguration(activity, scope).configureHwrLocale(activity, false);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        spinner = dialog.findViewById(R.id.languages_spinner);
        status = dialog.findViewById(R.id.download_status);
        action = dialog.findViewById(R.id.download_action_button);
        await(() -> "Installed".contentEquals(status.getText()));
    }

    @After
    public void tearDown() {
        CoroutineScopeKt.cancel(scope, null);
        server.stop();
    }

    @Test
    public void listsLanguagesInstallsFromServerAndUninstallsBackToDefault() {
        SpinnerAdapter languages = spinner.getAdapter();
        assertEquals(12, languages.getCount());
        assertEquals("   Chinese (China)", languages.getItem(0).toString());
        assertEquals("   English (United States)", languages.getItem(3).toString());
        assertEquals("   French (France)", languages.getItem(5).toString());
        // The default locale is current and needs no install action.
        assertEquals(3, spinner.getSelectedItemPosition());
        assertEquals(View.INVISIBLE, action.getVisibility());

        spinner.setSelection(5);
        await(() -> "fr_FR".equals(hwrSettings.getString("hwr_current_locale", null))
                && "Uninstall".contentEquals(action.getText()));
        assertEquals("Installed", status.getText().toString());
        assertEquals(View.VISIBLE, action.getVisibility());
        assertTrue(new File(assets, "conf/fr_FR.conf").isFile());
        assertTrue(new File(assets, "resources/fr_FR/fr_FR-ak-cur.res").isFile());
        assertTrue(hwrSettings.getString("installed_assets", "").contains("\"fr_FR\":\"1.4.1\""));
        // Only the locale list of the compatible manifest entry was read.
        assertEquals("[/resources_manifest_iq4.json, /1.4/locales.json, /1.4/fr_FR.zip]", server.requests().toString());

        action.performClick();
        await(() -> "en_US".equals(hwrSettings.getString("hwr_current_locale", null))
                && spinner.getSelectedItemPosition() == 3 && action.getVisibility() == View.INVISIBLE);
        assertFalse(new File(assets, "conf/fr_FR.conf").exists());
        assertFalse(new File(assets, "resources/fr_FR").exists());
        assertEquals("Installed", status.getText().toString());
    }

    @Test
    public void failedInstallRevertsWithErrorDialog() {
        // German (Germany): the server has no assets for de_DE.
        spinner.setSelection(6);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.check_your_network), shadowOf(error).getMessage().toString());
        assertNotSame(dialog, error);
        await(() -> spinner.getSelectedItemPosition() == 3 && "Installed".contentEquals(status.getText()));
        assertEquals("en_US", hwrSettings.getString("hwr_current_locale", "en_US"));
        assertFalse(new File(assets, "conf/de_DE.conf").exists());
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out");
            }
            // Frames (layout of the dialog's window) are due a frame later.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

package com.norletor.bindings.magicmarker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.norletor.bindings.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
 * The handwriting language dialog of HWRConfiguration on an activity, with its in-process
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
        hwrSettings = application.getSharedPreferences("hwr_settings", 0);
        assets = new File(application.getFilesDir(), "HWR/recognition_assets_text");
    }

    private void openDialog() {
        activity = Robolectric.setupActivity(Activity.class);
        new HWRConfiguration(activity, scope).configureHwrLocale(activity, false);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        chooser(dialog.getWindow().getDecorView());
    }

    private void chooser(View view) {
        spinner = view.findViewById(R.id.languages_spinner);
        status = view.findViewById(R.id.download_status);
        action = view.findViewById(R.id.download_action_button);
        await(() -> "Installed".contentEquals(status.getText()));
    }

    @After
    public void tearDown() {
        CoroutineScopeKt.cancel(scope, null);
        server.stop();
    }

    @Test
    public void listsLanguagesInstallsFromServerAndUninstallsBackToDefault() {
        openDialog();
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
        openDialog();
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

    @Test
    public void preferenceOpensTheChooserDialog() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        FragmentActivity activity = controller.setup().get();
        HWRConfiguration configuration = new HWRConfiguration(activity, scope);
        Settings settings = new Settings();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        PreferenceScreen screen = settings.getPreferenceManager().createPreferenceScreen(activity);
        settings.setPreferenceScreen(screen);

        configuration.addHwrPreference(screen);
        Preference preference = screen.getPreference(0);
        assertEquals(activity.getString(R.string.ink_to_text_language), preference.getTitle().toString());
        configuration.showHwrPreferenceDialog(activity, preference, settings, true);
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(1);
        chooser(shown.getDialog().getWindow().getDecorView());
        assertEquals(3, spinner.getSelectedItemPosition());
        // White text for a dark settings screen.
        assertEquals(Color.WHITE, ((TextView) spinner.getSelectedView()).getCurrentTextColor());

        // A restart rebuilds the dialog's fragment without its collaborators, which closes it.
        controller.recreate();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    public static class Settings extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        }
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

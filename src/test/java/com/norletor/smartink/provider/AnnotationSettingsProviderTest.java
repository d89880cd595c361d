package com.norletor.smartink.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.smartink.TouchListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import standin.board.SettingsHost;
import standin.smartink.AppHosts;

/**
 * The annotation settings section as the board's settings app reads and changes it
 * (from its own process, so off the main thread here), and the launcher apps rescanned on a
 * locale change.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationSettingsProviderTest {
    private static final String AUTHORITY = "com.norletor.smartink.provider.AnnotationSettingsProvider";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHosts.install(app);
    }

    private static <T> T offMainThread(Callable<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(call).get(10, TimeUnit.SECONDS);
        } finally {
            executor.shutdown();
        }
    }

    private void installLauncherApp(String packageName, String label) {
        ApplicationInfo application = new ApplicationInfo();
        application.packageName = packageName;
        application.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = application;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".MainActivity";
        launcher.activityInfo.applicationInfo = application;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /**
     * The section once the rescan a locale change starts has listed these apps.
     */
    private SettingsHost.Section rescanUntilListed(String... packages) throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100; i++) {
            SettingsHost.Section section = offMainThread(() -> SettingsHost.read(app, AUTHORITY));
            boolean listed = true;
            for (String packageName : packages) {
                listed &= section.field(packageName) != null;
            }
            if (listed) {
                return section;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("apps not listed");
    }

    private static List<String> ids(SettingsHost.Section section) {
        List<String> ids = new ArrayList<>();
        for (SettingsHost.Field field : section.fields) {
            ids.add(field.id);
        }
        return ids;
    }

    @Test
    public void sectionListsTheLauncherAppsAndItsToggleAndResetWork() throws Exception {
        installLauncherApp("com.example.paint", "Paint");
        installLauncherApp("com.example.atlas", "Atlas");
        installLauncherApp("com.android.documentsui", "Files");
        installLauncherApp("com.norletor.smartnotes", "Notes");
        assertTrue(app.getPackageManager().resolveContentProvider(AUTHORITY, PackageManager.GET_META_DATA)
                .metaData.containsKey(SettingsContract.META_DATA_SETTINGS_PROVIDER));

        SettingsHost.Section section = rescanUntilListed("com.example.paint", "com.example.atlas", "com.norletor.smartnotes");

        assertEquals("Annotations", section.title);
        assertEquals(1020, section.priority);
        List<String> ids = ids(section);
        assertEquals(List.of("enableAnnotations", "resetAcetate"), ids.subList(0, 2));
        assertTrue(ids.indexOf("com.example.atlas") < ids.indexOf("com.example.paint"));
        assertFalse(ids.contains("com.android.documentsui"));
        assertFalse(ids.contains("com.norletor.smartink"));
        assertEquals("Installed apps", section.field("com.example.paint").category);
        assertEquals("Board apps", section.field("com.norletor.smartnotes").category);
        assertEquals("false", section.field("com.norletor.smartnotes").defaultValue);
        assertEquals("true", section.field("enableAnnotations").value);

        assertTrue(offMainThread(() -> SettingsHost.setValue(app, AUTHORITY, "enableAnnotations", false)));
        assertTrue(offMainThread(() -> SettingsHost.setValue(app, AUTHORITY, "com.example.paint", false)));
        Thread.sleep(200);
        section = offMainThread(() -> SettingsHost.read(app, AUTHORITY));
        assertEquals("false", section.field("enableAnnotations").value);
        assertTrue(section.field("com.example.atlas").has(SettingsContract.FieldFlag.Disabled));
        assertEquals("false", section.field("com.example.paint").value);

        offMainThread(() -> {
            SettingsHost.runAction(app, AUTHORITY, "resetAcetate");
            return null;
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TouchListenerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(TouchListenerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("The ink service was restarted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localeChangeAddsNewLauncherAppsAndKeepsStoredChoices() throws Exception {
        installLauncherApp("com.example.globe", "Globe");
        rescanUntilListed("com.example.globe");
        assertTrue(offMainThread(() -> SettingsHost.setValue(app, AUTHORITY, "com.example.globe", false)));
        installLauncherApp("com.example.maps", "Maps");

        rescanUntilListed("com.example.maps");

        assertTrue(offMainThread(() -> AllowInkProvider.isInkingAllowedForPackage(app, "com.example.maps")));
        assertFalse(offMainThread(() -> AllowInkProvider.isInkingAllowedForPackage(app, "com.example.globe")));
        assertNull(offMainThread(() -> SettingsHost.read(app, AUTHORITY)).field("com.example.unlisted"));
    }
}

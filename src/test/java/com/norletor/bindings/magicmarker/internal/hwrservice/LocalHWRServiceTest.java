package com.norletor.bindings.magicmarker.internal.hwrservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.norletor.commonframework.handwritingrecognition.InstallationStatus;
import com.norletor.commonframework.handwritingrecognition.LocaleStatus;
import com.norletor.commonframework.handwritingrecognition.service.IHWRBundleResult;
import com.norletor.commonframework.handwritingrecognition.service.IHWRCurrentLocaleListener;
import com.norletor.commonframework.handwritingrecognition.service.IHWRInstallListener;
import com.norletor.commonframework.handwritingrecognition.service.IHWRListenerHandler;
import com.norletor.commonframework.handwritingrecognition.service.IHWRResult;
import com.norletor.commonframework.handwritingrecognition.service.IHWRService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import standin.board.AdvancedSettingsHost;
import standin.magicmarker.AssetServerStandIn;
import standin.magicmarker.HwrHosts;

/**
 * LocalHWRService answers the IHWRService calls, made here through the interface's proxy and
 * stub, with text assets from the download server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalHWRServiceTest {
    private Application application;
    private AssetServerStandIn server;
    private CoroutineScope scope;
    private IHWRService service;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        AdvancedSettingsHost.install(application);
        server = HwrHosts.install(application, new File(getClass().getResource("/hwr-assets").toURI()));
        scope = CoroutineScopeKt.MainScope();
        LocalHWRService local = new LocalHWRService(application, scope, new File(application.getFilesDir(), "HWR"));
        // A binder with no local interface makes asInterface hand out the proxy, whose parcels
        // reach the service's onTransact.
        service = IHWRService.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        });
    }

    @After
    public void tearDown() {
        CoroutineScopeKt.cancel(scope, null);
        server.stop();
    }

    @Test
    public void answersItsCalls() throws Exception {
        assertEquals("en_US", bundle(r -> service.getCurrentLocale(r)).getString("locale"));
        assertEquals("Locale assets not installed", failure(() -> success(r -> service.setCurrentLocale("fr_FR", r))));
        assertEquals("zip://" + application.getPackageCodePath() + "!/assets",
                bundle(r -> service.getLocalTextDataPath("en_US", r)).getString("path"));
        assertEquals("Text asset not installed: fr_FR", failure(() -> bundle(r -> service.getLocalTextDataPath("fr_FR", r))));

        List<String> locales = new CopyOnWriteArrayList<>();
        IHWRListenerHandler localeHandler = service.addCurrentLocaleListener(new IHWRCurrentLocaleListener.Stub() {
            @Override
            public void onChange(String locale) {
                locales.add(locale);
            }
        });
        List<LocaleStatus> installs = new CopyOnWriteArrayList<>();
        service.addInstallListener(new IHWRInstallListener.Stub() {
            @Override
            public void onStatusChanged(LocaleStatus status) {
                installs.add(status);
            }
        });

        assertEquals("/recognition_assets_text",
                bundle(r -> service.installTextAssets("fr_FR", r)).getString("relativePath"));
        File assets = new File(application.getFilesDir(), "HWR/recognition_assets_text");
        assertEquals(bundle(r -> service.getLocalTextDataPath("fr_FR", r)).getString("path"), assets.getAbsolutePath());
        long size = new File(assets, "conf/fr_FR.conf").length() + new File(assets, "resources/fr_FR/fr_FR-ak-cur.res").length();
        LocaleStatus french = status("fr_FR");
        assertEquals(new LocaleStatus("fr_FR", "1.4.1", size, false, InstallationStatus.INSTALLED), french);
        assertTrue(status("en_US").isCurrent());
        assertEquals(InstallationStatus.UNINSTALLED, status("de_DE").getInstallationStatus());
        idle(() -> !installs.isEmpty() && installs.get(installs.size() - 1).equals(french));

        success(r -> service.setCurrentLocale("fr_FR", r));
        assertEquals("fr_FR", bundle(r -> service.getCurrentLocale(r)).getString("locale"));
        idle(() -> locales.size() == 2);
        assertEquals(List.of("en_US", "fr_FR"), locales);

        // Uninstalling the current locale falls back to the default one; a cancelled listener
        // hears nothing of it.
        localeHandler.cancel();
        success(r -> service.uninstallTextAssets("fr_FR", r));
        assertEquals("en_US", bundle(r -> service.getCurrentLocale(r)).getString("locale"));
        assertEquals(new LocaleStatus("fr_FR", null, 0, false, InstallationStatus.UNINSTALLED), status("fr_FR"));
        assertEquals(List.of("en_US", "fr_FR"), locales);
    }

    @Test
    public void failedInstallLeavesTheLocaleUninstalled() throws Exception {
        assertEquals("No recognition assets for de_DE", failure(() -> bundle(r -> service.installTextAssets("de_DE", r))));
        assertEquals(new LocaleStatus("de_DE", null, 0, false, InstallationStatus.UNINSTALLED), status("de_DE"));
        assertEquals("Locale assets not installed", failure(() -> success(r -> service.setCurrentLocale("de_DE", r))));

        server.stop();
        assertNotNull(failure(() -> bundle(r -> service.installTextAssets("fr_FR", r))));
        assertFalse(new File(application.getFilesDir(), "HWR/recognition_assets_text/conf/fr_FR.conf").exists());
    }

    private LocaleStatus status(String locale) throws Exception {
        List<LocaleStatus> assets = bundle(r -> service.listTextAssets(r)).getParcelableArrayList("assets");
        assertEquals(12, assets.size());
        return assets.stream().filter(s -> s.getLocale().equals(locale)).findFirst().get();
    }

    private interface Call<R> {
        void call(R result) throws RemoteException;
    }

    private static final class Result<T> {
        final CompletableFuture<T> future = new CompletableFuture<>();

        void fail(String error) {
            future.completeExceptionally(new Exception(error));
        }
    }

    private Bundle bundle(Call<IHWRBundleResult> call) throws Exception {
        Result<Bundle> result = new Result<>();
        call.call(new IHWRBundleResult.Stub() {
            @Override
            public void onResult(Bundle bundle) {
                result.future.complete(bundle);
            }

            @Override
            public void onFail(String error) {
                result.fail(error);
            }
        });
        return await(result.future);
    }

    private Void success(Call<IHWRResult> call) throws Exception {
        Result<Void> result = new Result<>();
        call.call(new IHWRResult.Stub() {
            @Override
            public void onSuccess() {
                result.future.complete(null);
            }

            @Override
            public void onFail(String error) {
                result.fail(error);
            }
        });
        return await(result.future);
    }

    /**
     * The message of the call's onFail.
     */
    private static String failure(Callable<?> call) throws Exception {
        try {
            call.call();
        } catch (ExecutionException e) {
            return e.getCause().getMessage();
        }
        throw new AssertionError("The call succeeded");
    }

    private static <T> T await(CompletableFuture<T> future) throws Exception {
        idle(future::isDone);
        return future.get(0, TimeUnit.MILLISECONDS);
    }

    private static void idle(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

package com.norletor.bindings.magicmarker.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.norletor.commonframework.handwritingrecognition.service.IHWRBundleResult;
import com.norletor.commonframework.handwritingrecognition.service.IHWRService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import standin.board.AdvancedSettingsHost;
import standin.magicmarker.HwrHosts;

/**
 * The legacy client binds and starts the HWR service app and publishes its service.
 */
@RunWith(RobolectricTestRunner.class)
public class HWRServiceClientLegacyTest {
    @After
    public void tearDown() {
        HwrHosts.assetServer.stop();
    }

    @Test
    public void bindsAndStartsTheServiceApp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        AdvancedSettingsHost.install(application);
        HwrHosts.install(application, new File(getClass().getResource("/hwr-assets").toURI()));

        HWRServiceClientLegacy client = HWRServiceClientLegacy.Companion.getInstance(application);
        shadowOf(Looper.getMainLooper()).idle();
        IHWRService service = client.getHwrService().getValue();
        AtomicReference<String> locale = new AtomicReference<>();
        service.getCurrentLocale(new IHWRBundleResult.Stub() {
            @Override
            public void onResult(Bundle result) {
                locale.set(result.getString("locale"));
            }

            @Override
            public void onFail(String error) {
                locale.set(error);
            }
        });
        assertEquals("en_US", locale.get());
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals("com.norletor.hwrservice.HWRService", started.getComponent().getClassName());
    }
}

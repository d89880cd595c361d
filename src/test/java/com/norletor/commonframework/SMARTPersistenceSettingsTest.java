package com.norletor.commonframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norletor.commonframework.iqpro.SMARTIQProManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.board.PersistenceStorageHost;

@RunWith(RobolectricTestRunner.class)
public class SMARTPersistenceSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theBoardsFactsComeFromItsStorageAndElseTheirDefaults() {
        PersistenceStorageHost storage = PersistenceStorageHost.install(app);
        assertTrue(new SMARTPersistenceSettings(app).isIqEnabled());
        assertFalse(CommonFrameworkUtils.isNoIqEnabled(app));
        assertFalse(new SMARTIQProManager(app).checkIQProLauncherEnabled());
        assertEquals(ModuleType.Unknown, SMARTPersistenceStorage.create(app).getModuleType());

        storage.put("iq_enabled", "false");
        storage.put("iq_pro_launcher_enabled", "True");
        storage.put("module_type", "not-a-module");
        assertFalse(new SMARTPersistenceSettings(app).isIqEnabled());
        assertTrue(CommonFrameworkUtils.isNoIqEnabled(app));
        assertTrue(new SMARTIQProManager(app).checkIQProLauncherEnabled());
        assertEquals(ModuleType.Unknown, SMARTPersistenceStorage.create(app).getModuleType());
    }
}

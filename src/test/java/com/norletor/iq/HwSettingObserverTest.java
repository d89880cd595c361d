package com.norletor.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HwSettingObserverTest {
    static final String AUTHORITY = "com.norletor.iq.test.hwsettings";

    /** The board's settings provider, as an app declares it. */
    public static class BoardSettingsProvider extends HwSettingProvider {
        public BoardSettingsProvider() {
            super(AUTHORITY);
            addSettings(InMemoryHwSetting.createBooleanSetting("/system/hardware/allow", true),
                    InMemoryHwSetting.createIntegerSetting("touch/pens", 2));
        }
    }

    @Test
    public void settingWrittenThroughAnObserverReachesTheProviderAndOtherObserversAreTold() {
        Application app = RuntimeEnvironment.getApplication();
        HwSettingProvider provider = Robolectric.setupContentProvider(BoardSettingsProvider.class, AUTHORITY);
        List<Boolean> told = new ArrayList<>();
        HwSettingObserver<Boolean> watcher = HwSettingObserver.createBooleanSettingObserver(
                AUTHORITY, "/system/hardware/allow", false, (observer, value) -> told.add(value)).register(app);
        HwSettingObserver<Boolean> writer = HwSettingObserver.createBooleanSettingObserver(
                AUTHORITY, "/system/hardware/allow", true).register(app);

        writer.setValue(false);
        ShadowLooper.idleMainLooper();

        assertEquals(false, provider.getSetting("system/hardware/allow").getValue(app));
        assertEquals(Arrays.asList(true, false), told);
        assertEquals(false, watcher.getValueWithoutReload());
        assertEquals(Integer.valueOf(2), HwSettingObserver.createIntegerSettingObserver(AUTHORITY, "touch/pens", 0).getInstantValue(app));
        assertEquals("/system/hardware", writer.getNamespace());
        assertEquals("allow", writer.getField());
    }

    @Test
    public void providerUpdateDecodesTextCoercesOtherTypesAndRejectsUnknownOrBadValues() {
        Application app = RuntimeEnvironment.getApplication();
        HwSettingProvider provider = Robolectric.setupContentProvider(BoardSettingsProvider.class, AUTHORITY);
        Uri pens = Uri.parse("content://" + AUTHORITY + "/touch/pens");
        ContentValues values = new ContentValues();

        values.put("pens", "5");
        assertEquals(1, provider.update(pens, values, null, null));
        values.put("pens", 7);
        assertEquals(1, provider.update(pens, values, null, null));
        assertEquals(Integer.valueOf(7), provider.getSetting("/touch/pens").getValue(app));
        values.put("pens", "many");
        assertEquals(0, provider.update(pens, values, null, null));
        assertEquals(0, provider.update(Uri.parse("content://" + AUTHORITY + "/touch/erasers"), values, null, null));
        assertEquals(0, provider.query(Uri.parse("content://" + AUTHORITY + "/touch/erasers"), null, null, null, null).getCount());
        assertEquals(Integer.valueOf(9), HwSettingObserver.createIntegerSettingObserver(AUTHORITY, "touch/erasers", 9).getInstantValue(app));
    }

    @Test
    public void unregisteredObserverKeepsValuesInMemoryAndReloadsByAge() {
        List<Integer> told = new ArrayList<>();
        HwSettingObserver<Integer> observer = HwSettingObserver.createIntegerSettingObserver(AUTHORITY, "touch/pens", 3, (o, v) -> told.add(v))
                .withMaxAge(5000);

        assertTrue(observer.isReloadNecessary(0));
        assertEquals(Integer.valueOf(3), observer.getValue());
        assertTrue(observer.isReloadNecessary(0));
        observer.setValue(4);
        observer.setValue(4);
        assertEquals(Arrays.asList(4), told);
        long now = System.currentTimeMillis();
        assertFalse(observer.isReloadNecessary(now));
        assertTrue(observer.isReloadNecessary(now + 5000));
        assertEquals(-1, new HwSettingObserver<>(Uri.parse("content://a/b"), HwSettingCodec.STRING).getAge());
    }

    @Test
    public void codecsDecodeTheirTextForms() {
        for (String yes : new String[] {"1", "TRUE", "yes", "2", "-1"}) {
            assertTrue(yes, HwSettingCodec.BOOLEAN.decode(yes));
        }
        for (String no : new String[] {"0", "false", "No", "maybe", null}) {
            assertFalse(String.valueOf(no), HwSettingCodec.BOOLEAN.decode(no));
        }
        assertEquals("0", HwSettingCodec.BOOLEAN.encode(null));
        assertEquals(Long.valueOf(1L << 40), HwSettingCodec.LONG.decode(String.valueOf(1L << 40)));
        assertEquals(2.5, HwSettingCodec.DOUBLE.decode("2.5"), 0);
        assertThrows(NumberFormatException.class, () -> HwSettingCodec.INTEGER.decode("x"));
        ContentValues values = new ContentValues();
        HwSettingCodec.put(values, "b", (byte) 3);
        HwSettingCodec.put(values, "s", (short) 4);
        assertEquals(Byte.valueOf((byte) 3), values.getAsByte("b"));
        assertEquals(Short.valueOf((short) 4), values.getAsShort("s"));
        assertThrows(IllegalArgumentException.class, () -> HwSettingCodec.put(values, "o", new Object()));
        assertNull(values.get("o"));
    }
}

package com.norletor.bindings.magicmarker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The locale-settings provider's rows as LanguageInfo reads them, and the SettingsExtendedOption
 * field rules beneath it.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageInfoTest {
    private static Map<String, Object> row(String... keysAndValues) {
        Map<String, Object> fields = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            fields.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return fields;
    }

    @Test
    public void rowGivesLabelStatusAndSelection() {
        LanguageInfo info = new LanguageInfo(row("locale_id", "fr_CA", "version", "1.4.1", "size", "2048",
                "status", "QUEUED", "isCurrent", "true"));
        assertEquals("French (Canada)", info.getDisplayedValue());
        assertEquals("fr_CA", info.getId());
        assertEquals("ink_to_text", info.getID());
        assertEquals(2048, info.getSize());
        assertTrue(info.isSelected());
        assertTrue(info.isQueued());
        assertTrue(info.isInstalledOrInstalling());
        assertFalse(info.isInstalled());

        LanguageInfo empty = new LanguageInfo(row());
        assertEquals("", empty.getDisplayedValue());
        assertFalse(empty.isSelected());
        assertFalse(empty.isInstalledOrInstalling() || empty.isUninstalled());
        assertThrows(StringIndexOutOfBoundsException.class, () -> new LanguageInfo(row("locale_id", "fr")).getDisplayedValue());
        // Unlike the other numbers, a size that is no number is not caught.
        assertThrows(NumberFormatException.class, () -> new LanguageInfo(row("size", "2 KB")));
    }

    @Test
    public void equalityLeavesOutTheSize() {
        LanguageInfo small = new LanguageInfo(row("locale_id", "de_DE", "status", "INSTALLED", "size", "1"));
        LanguageInfo large = new LanguageInfo(row("locale_id", "de_DE", "status", "INSTALLED", "size", "9"));
        assertEquals(small, large);
        assertEquals(small.hashCode(), large.hashCode());
        assertNotEquals(small, new LanguageInfo(row("locale_id", "de_DE", "status", "UNINSTALLED")));
    }

    @Test
    public void optionFieldsConvertFlagAndNest() {
        SettingsExtendedOption option = new SettingsExtendedOption("pen");
        option.setString("width", "12");
        option.setString("bad", "wide");
        assertEquals(12, option.getInteger("width", 0));
        assertEquals(3, option.getInteger("bad", 3));
        assertThrows(NumberFormatException.class, () -> option.getLong("bad", 0));
        option.setBoolean("on", true);
        assertTrue(option.getBoolean("on", false));

        option.setInteger("flags", 5);
        option.setFlag(4, false);
        assertEquals(1, option.getInteger("flags", 0));
        option.setBit("flags", 1, true);
        assertTrue(option.getFlag(2));
        assertEquals(3, option.getInteger("flags", 0));

        option.setString("names", "[\"a\"]");
        option.setStringArray("names", 3, "d");
        assertEquals(Arrays.asList("a", "", "", "d"), Arrays.asList(option.getStringArray("names")));
        option.setString("broken", "{");
        option.setStringArray("broken", 1, "b");
        assertEquals(Arrays.asList("", "b"), Arrays.asList(option.getStringArray("broken")));

        SettingsExtendedOption tip = new SettingsExtendedOption("tip");
        tip.setString("shape", "round");
        option.setExtendedOption("tip", tip);
        option.setString("tipping", "no");
        Map<String, Object> separated = option.separateFields("tip");
        assertEquals(row("id", "tip", "shape", "round"), separated);
        assertFalse(option.getKeySet().contains("tip.shape"));
        assertTrue(option.getKeySet().contains("tipping"));
    }

    @Test
    public void bitSetsAndContentValues() {
        ContentValues values = new ContentValues();
        values.put("filter", -1L);
        assertEquals(64, SettingsExtendedOption.getBitSet(values, "filter").cardinality());
        BitSet bits = new BitSet();
        bits.set(0);
        bits.set(2);
        SettingsExtendedOption option = new SettingsExtendedOption("filter");
        option.setBits("filter", bits);
        assertEquals(5L, option.getFields().get("filter"));

        Map<String, Object> map = new HashMap<>();
        map.put("count", 3);
        map.put("ratio", 0.5);
        map.put("skipped", null);
        ContentValues converted = option.getContentValuesFromMap(map);
        assertEquals(Integer.valueOf(3), converted.get("count"));
        assertEquals("0.5", converted.get("ratio"));
        assertFalse(converted.containsKey("skipped"));
    }
}

package com.norletor.bindings.magicmarker.internal.hwrservice.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;

/**
 * The asset manifest's rules: version numbers and the compatibility range the installer checks.
 */
public class ManifestTest {
    @Test
    public void versionsParseAndOrderPartByPart() {
        assertEquals(new Version(1, 0, 0, 4), VersionKt.parseVersion("1.0.0.4"));
        assertEquals(new Version(1, 4, 0, 0), VersionKt.parseVersion("1.4"));
        assertNull(VersionKt.parseVersion("1"));
        assertNull(VersionKt.parseVersion("1.4.1.0.2"));
        assertNull(VersionKt.parseVersion("1.x"));
        assertTrue(VersionKt.parseVersion("1.10").compareTo(VersionKt.parseVersion("1.9.9")) > 0);
        assertTrue(new Version(1, 4, 1, 0).compareTo(new Version(1, 4, 1, 1)) < 0);
        assertEquals(0, new Version(1, 4, 0, 0).compareTo(VersionKt.parseVersion("1.4.0")));
    }

    @Test
    public void manifestEntriesNeedTheirFieldsAndReadTheirRange() {
        LocaleManifest manifest = Json.Default.decodeFromString(LocaleManifest.Companion.serializer(),
                "{\"compatibility\": {\"platforms\": [\"iq\"], \"min\": \"1.4\", \"max\": \"later\"}, \"url\": \"1.4/locales.json\"}");
        assertEquals("1.4/locales.json", manifest.getUrl());
        assertEquals(new Version(1, 4, 0, 0), manifest.getCompatibility().getMinVersion());
        // An unreadable bound counts as 0.0.
        assertEquals(new Version(0, 0, 0, 0), manifest.getCompatibility().getMaxVersion());

        assertThrows(SerializationException.class, () -> Json.Default.decodeFromString(
                Compatibility.Companion.serializer(), "{\"platforms\": [\"iq\"], \"min\": \"1.4\"}"));
        assertThrows(SerializationException.class, () -> Json.Default.decodeFromString(
                LocaleManifest.Companion.serializer(),
                "{\"compatibility\": {\"platforms\": [], \"min\": \"1.0\", \"max\": \"2.0\"}}"));
    }
}

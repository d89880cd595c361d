package com.norletor.commonframework.hardware;

import android.os.Environment;

import com.norletor.iq.JsonObject;
import com.norletor.iq.JsonValue;

import java.io.File;
import java.io.FileInputStream;
import java.util.NoSuchElementException;

/**
 * Reads the iQ3 board's hardware description, hw.json in the system etc folder. Keys are dotted
 * paths, for example "touchscreen.pens.pressure". The file is read once, on the first lookup.
 */
public final class Hardware {
    private static JsonObject sRoot;

    private Hardware() {
    }

    /**
     * Throws when hw.json cannot be read or holds no value at the key.
     */
    public static boolean boolValue(String key) throws Exception {
        JsonValue value = root().nv(key);
        if (value == null) {
            throw new NoSuchElementException("No hardware value for " + key);
        }
        return value.b();
    }

    private static synchronized JsonObject root() throws Exception {
        if (sRoot == null) {
            sRoot = JsonObject.parse(new FileInputStream(new File(Environment.getRootDirectory(), "etc/hw.json")));
        }
        return sRoot;
    }
}

/*
 * Wraps an org.json JSONObject so callers can read nested values by dotted path without null
 * checks or checked exceptions. parse builds an instance from text or a UTF-8 stream. v and nv
 * walk the path through vv and nvv and return JsonValue wrappers. put and remove edit the wrapped
 * object in place and return this for chaining. A wrapper around null reads as empty: edits do
 * nothing and props is empty.
 */
package com.norletor.iq;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper for JSONObject; specialization for easy value extraction.
 */
public class JsonObject {
    /**
     * Shared wrapper around null, so callers can chain reads and edits on a missing object.
     */
    public static final JsonObject NULL = new JsonObject(null);

    private final JSONObject mObj;

    JsonObject(JSONObject o) {
        mObj = o;
    }

    public JsonObject() {
        this(new JSONObject());
    }

    public static JsonObject parse(InputStream is) throws IOException, JSONException {
        StringBuilder sb = new StringBuilder();
        // Each line gets a trailing '\n', so CR LF endings become LF. Closing the reader also
        // closes the caller's stream.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            String ln;
            while ((ln = r.readLine()) != null) {
                sb.append(ln).append('\n');
            }
        }
        return parse(sb.toString());
    }

    public static JsonObject parse(String s) throws IOException, JSONException {
        return new JsonObject(new JSONObject(s));
    }

    public JsonObject put(String key, JsonValue value) {
        if (mObj != null) {
            try {
                // A JSONException is swallowed and leaves the object as it was.
                mObj.put(key, value.jv());
            } catch (JSONException e) {
                // ignore
            }
        }
        return this;
    }

    public JsonObject remove(String key) {
        if (mObj != null) {
            mObj.remove(key);
        }
        return this;
    }

    public boolean isNull() {
        return mObj == null;
    }

    /**
     * Splits the path at each dot and descends with optJSONObject, so "a.b.c" reads key c of
     * object b of object a. A key that itself contains a dot can't be addressed. A missing or
     * non-object step gives the shared NULL, but a missing last key gives a fresh JsonValue whose
     * isNull is true.
     */
    static JsonValue vv(JSONObject parent, String path) {
        if (parent == null) {
            return JsonValue.NULL;
        }
        while (true) {
            int idx = path.indexOf('.');
            if (idx < 0) {
                return new JsonValue(parent.opt(path));
            }
            String p = path.substring(0, idx);
            path = path.substring(idx + 1);
            parent = parent.optJSONObject(p);

            if (parent == null) {
                return JsonValue.NULL;
            }
        }
    }

    /**
     * Same walk as vv, but every absence comes back as Java null, so callers can tell a missing
     * value from a present one.
     */
    static JsonValue nvv(JSONObject parent, String path) {
        if (parent == null) {
            return null;
        }
        while (true) {
            int idx = path.indexOf('.');
            if (idx < 0) {
                break;
            }
            String p = path.substring(0, idx);
            path = path.substring(idx + 1);
            parent = parent.optJSONObject(p);
            if (parent == null) {
                return null;
            }
        }
        Object o = parent.opt(path);
        return o != null ? new JsonValue(o) : null;
    }

    public JsonValue v(String path) {
        return vv(mObj, path);
    }

    public JsonValue nv(String path) {
        return nvv(mObj, path);
    }

    public List<String> props() {
        if (mObj == null) {
            return Collections.emptyList();
        }
        var items = new ArrayList<String>();
        mObj.keys().forEachRemaining((k) -> items.add(k));
        return Collections.unmodifiableList(items);
    }
}

package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the Mixpanel SDK's client (com.norletor.kappiq.analytics.MixPanelWrapper sends
 * through it): the analytics service is a remote server that cannot be had here. Only the members
 * the wrapper calls. It keeps the super properties and the start of timed events as the SDK does,
 * and logs each tracked event with all its properties (tag "MixpanelAPI", with "$duration" in
 * seconds for a timed event) instead of sending it.
 */
public class MixpanelAPI {
    private static final String TAG = "MixpanelAPI";
    private static final Map<String, MixpanelAPI> sInstances = new HashMap<>();

    private final JSONObject mSuperProperties = new JSONObject();
    private final Map<String, Long> mEventStarts = new HashMap<>();

    private MixpanelAPI() {
    }

    /**
     * One instance per token.
     */
    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI instance = sInstances.get(token);
        if (instance == null) {
            instance = new MixpanelAPI();
            sInstances.put(token, instance);
        }
        return instance;
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        copy(properties, mSuperProperties);
    }

    public synchronized void timeEvent(String eventName) {
        mEventStarts.put(eventName, SystemClock.elapsedRealtime());
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject event = new JSONObject();
        copy(mSuperProperties, event);
        if (properties != null) {
            copy(properties, event);
        }
        Long start = mEventStarts.remove(eventName);
        try {
            if (start != null) {
                event.put("$duration", (SystemClock.elapsedRealtime() - start) / 1000.0);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Log.i(TAG, "track " + eventName + " " + event);
    }

    private static void copy(JSONObject from, JSONObject to) {
        try {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                to.put(key, from.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

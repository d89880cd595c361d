package com.norletor.kappiq.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.norletor.commonframework.SMARTPersistenceStorage;
import com.norletor.commonframework.provider.AdvancedSettings;
import com.norletor.kappiq.shareusagedata.BoardConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends an app's usage events to Mixpanel, and only while the board's "share usage data" setting
 * is on. The project token is the app's meta-data {@link #TOKEN_META_DATA}. Event and property
 * names are string resources or texts of the calling app.
 */
public final class MixPanelWrapper {
    private static final String TAG = "MixPanelWrapper";
    private static final String TOKEN_META_DATA = "com.norletor.kappiq.analytics.MIXPANEL_TOKEN";

    private static final String PROPERTY_BOARD_CONFIGURATION = "Board Configuration";
    private static final String PROPERTY_BUILD_NUMBER = "Build Number";
    private static final String PROPERTY_APP_PACKAGE = "App Package";
    private static final String PROPERTY_APP_VERSION = "App Version";

    private static MixpanelAPI sMixpanel;

    private MixPanelWrapper() {
    }

    /**
     * Adds the board and app facts every later event carries.
     */
    public static void initializeCommonData(Context context) {
        MixpanelAPI mixpanel = getMixpanel(context);
        if (mixpanel == null) {
            return;
        }
        Map<String, String> common = new HashMap<>();
        SMARTPersistenceStorage storage = SMARTPersistenceStorage.create(context);
        common.put(PROPERTY_BOARD_CONFIGURATION,
                MixPanelFormatter.formatModuleType(storage != null ? storage.getModuleType() : null));
        common.put(PROPERTY_BUILD_NUMBER, BoardConfiguration.getHashedBuildNumber(context));
        common.put(PROPERTY_APP_PACKAGE, context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            common.put(PROPERTY_APP_VERSION, info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "No version of " + context.getPackageName(), e);
        }
        mixpanel.registerSuperProperties(toJson(common));
    }

    /**
     * start true starts timing the event; false ends it and sends it with its duration.
     */
    public static void trackTimeEvent(Context context, int eventRes, boolean start) {
        trackTimeEvent(context, context.getString(eventRes), new HashMap<>(), start);
    }

    public static void trackTimeEvent(Context context, String event, HashMap<String, String> properties, boolean start) {
        MixpanelAPI mixpanel = getMixpanel(context);
        if (mixpanel == null) {
            return;
        }
        if (start) {
            mixpanel.timeEvent(event);
        } else {
            mixpanel.track(event, toJson(properties));
        }
    }

    /**
     * Sends the event with one property, whose name is a string resource.
     */
    public static void track(Context context, int eventRes, Pair<Integer, Object> property) {
        MixpanelAPI mixpanel = getMixpanel(context);
        if (mixpanel == null) {
            return;
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put(context.getString(property.first), property.second);
        mixpanel.track(context.getString(eventRes), toJson(properties));
    }

    /**
     * Null while the board shares no usage data.
     */
    private static synchronized MixpanelAPI getMixpanel(Context context) {
        if (!AdvancedSettings.isShareDataUsageEnabled(context, true)) {
            return null;
        }
        if (sMixpanel == null) {
            sMixpanel = MixpanelAPI.getInstance(context.getApplicationContext(), getToken(context));
        }
        return sMixpanel;
    }

    private static String getToken(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String token = metaData != null ? metaData.getString(TOKEN_META_DATA) : null;
            if (token != null) {
                return token;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "No application info for " + context.getPackageName(), e);
        }
        Log.w(TAG, "No " + TOKEN_META_DATA + " in the manifest");
        return "";
    }

    private static JSONObject toJson(Map<String, ?> properties) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, ?> property : properties.entrySet()) {
                json.put(property.getKey(), property.getValue());
            }
        } catch (JSONException e) {
            Log.w(TAG, "Property not sent", e);
        }
        return json;
    }
}

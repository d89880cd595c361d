/*
 * Sends foreground and background analytics events for an app and for the home screen through
 * MixPanelWrapper. Each closed call ends the timed background event with the last app's name
 * attached and then restarts it at once, so the next closed call measures from this moment. The
 * started calls send a single foreground event. A null context sends nothing.
 */
package com.norletor.smartink;

import android.content.Context;
import android.util.Pair;

import com.norletor.kappiq.analytics.MixPanelWrapper;

import java.util.HashMap;

public class MixPanelUtil {

    /**
     * Starts the app background timer; trackTimeEvent gets true here and false when stopping.
     */
    private static void sendStartForegroundAppTimer(Context context) {
        if(context!=null){
            MixPanelWrapper.trackTimeEvent(context, R.string.action_app_moved_to_background, true);
        }
    }

    /**
     * Stops the app background timer, tagging it with the app name under the name-of-app
     * parameter.
     */
    private static void sendStopForegroundAppTimer(Context context, String lastAppName) {
        if(context!=null){
            HashMap<String, String> attrDictionary = new HashMap<>();
            attrDictionary.put(context.getString(R.string.param_name_of_app), lastAppName);
            MixPanelWrapper.trackTimeEvent(context, context.getString(R.string.action_app_moved_to_background), attrDictionary, false);
        }
    }

    private static void sendStartForegroundHomeScreenTimer(Context context) {
        if(context!=null){
            MixPanelWrapper.trackTimeEvent(context, R.string.action_homescreen_moved_to_background, true);
        }
    }

    private static void sendStopForegroundHomeScreenTimer(Context context, String lastAppName) {
        if(context!=null){
            HashMap<String, String> attrDictionary = new HashMap<>();
            attrDictionary.put(context.getString(R.string.param_name_of_app), lastAppName);
            MixPanelWrapper.trackTimeEvent(context, context.getString(R.string.action_homescreen_moved_to_background), attrDictionary, false);
        }
    }

    public static void sendAppClosed(Context context, String lastAppName){
        sendStopForegroundAppTimer(context, lastAppName);
        sendStartForegroundAppTimer(context);
    }

    public static void sendAppStarted(Context context, String foregroundName) {
        if(context!=null){
            MixPanelWrapper.track(context, R.string.action_app_moved_to_foreground,
                    new Pair<Integer, Object>(R.string.param_name_of_app, foregroundName));
        }
    }


    public static void sendHomeScreenClosed(Context context, String lastAppName){
        sendStopForegroundHomeScreenTimer(context, lastAppName);
        sendStartForegroundHomeScreenTimer(context);
    }

    public static void sendHomeScreenStarted(Context context) {
        if(context!=null){
            // The home screen reports a fixed package name as its app name.
            MixPanelWrapper.track(context, R.string.action_homescreen_moved_to_foreground,
                    new Pair<Integer, Object>(R.string.param_name_of_app, "com.norletor.homescreen"));
        }
    }
}

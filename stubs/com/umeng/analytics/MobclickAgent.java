/*
 * Stand-in for the analytics SDK's entry point: the served SDK lacks the online config calls that
 * the app makes, and its server can't be reached from here. Reports are logged, and the online
 * config params are those the device holds in the SharedPreferences "umeng_online_config".
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = MobclickAgent.class.getSimpleName();
    private static final String ONLINE_CONFIG_PREFS = "umeng_online_config";

    /**
     * report the resume of a page
     * @param context context
     */
    public static void onResume(Context context) {
        Log.i(TAG, "onResume: " + context.getClass().getName());
    }

    /**
     * report the pause of a page
     * @param context context
     */
    public static void onPause(Context context) {
        Log.i(TAG, "onPause: " + context.getClass().getName());
    }

    /**
     * report an event
     * @param context context
     * @param eventId event id
     * @param map event values
     */
    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i(TAG, "onEvent: " + eventId + " " + map);
    }

    /**
     * fetch the online config params
     * @param context context
     */
    public static void updateOnlineConfig(Context context) {
        // there is no analytics server here: nothing is fetched, the params held stay as they are
    }

    /**
     * get an online config param held on the device
     * @param context context
     * @param key param name
     * @return the param value, or "" when none is held
     */
    public static String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(ONLINE_CONFIG_PREFS, Context.MODE_PRIVATE).getString(key, "");
    }
}

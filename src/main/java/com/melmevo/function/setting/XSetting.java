package com.melmevo.function.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The settings shared by the settings page and the service: the default shared preferences, which
 * the PreferenceFragment writes. Numbers are stored as strings.
 */
public class XSetting {

    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean xget_boolean(Context context, String key) {
        return getSharedPreferences(context).getBoolean(key, false);
    }

    public static int xget_int(Context context, String key) {
        return Integer.parseInt(getSharedPreferences(context).getString(key, "0").trim());
    }

    public static void xset_string_int(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).commit();
    }
}

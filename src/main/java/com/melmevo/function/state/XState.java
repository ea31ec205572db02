package com.melmevo.function.state;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One-time flags: each getter answers true the first time it is asked on this install and false
 * afterwards.
 */
public class XState {
    private static final String FileName = "xstate";

    public static boolean get_isfirst(Context context) {
        return once(context, "isfirst");
    }

    public static boolean get_is_need_first_reset(Context context) {
        return once(context, "is_need_first_reset");
    }

    private static boolean once(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FileName, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(key)) {
            return false;
        }
        sharedPreferences.edit().putBoolean(key, false).commit();
        return true;
    }
}

// Stand-in for the analytics and update service, which is not available here: the calls only log,
// and the update check reports no update.
package cc.kenai.umeng;

import android.content.Context;
import android.util.Log;

public class UmengHelper {
    private static final String TAG = "UmengHelper";

    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "updateOnlineConfig");
    }

    public static void update_auto(Context context, String appId) {
        Log.d(TAG, "update_auto " + appId + ": no update");
    }

    public static void onActivityPause(Context context) {
        Log.d(TAG, "onActivityPause");
    }

    public static void onActivityResume(Context context) {
        Log.d(TAG, "onActivityResume");
    }

    public static void onEvent(Context context, String event) {
        Log.d(TAG, "onEvent " + event);
    }

    public static void onEventBegin(Context context, String event) {
        Log.d(TAG, "onEventBegin " + event);
    }

    public static void onEventEnd(Context context, String event) {
        Log.d(TAG, "onEventEnd " + event);
    }
}

package cc.kenai.common.stores;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class StoreUtil {

    /**
     * Opens the app store's page for the given app id.
     */
    public static void showInMeizuStore(Activity activity, String appId) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
    }
}

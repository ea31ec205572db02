// Stand-in for the ad service, which is not available here: it shows no dialog and no toast.
package cc.kenai.common.ad;

import android.app.Activity;

public class LoadDialog {

    public static void showDialog(Activity activity) {
    }

    public static void showToast(Activity activity) {
    }
}

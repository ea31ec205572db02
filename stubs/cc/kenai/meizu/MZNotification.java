// Stand-in for the phone maker's notification extensions, which are not available here: the
// notification stays a standard one.
package cc.kenai.meizu;

import android.app.Notification;

public class MZNotification {

    public static void notificationIcon(Notification notification, int icon) {
    }

    public static void internalApp(Notification notification) {
    }
}

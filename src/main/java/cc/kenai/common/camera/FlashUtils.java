/*
 * Switches the flashlight by broadcasting a vendor-specific action with a boolean state extra;
 * nothing here checks whether any receiver handles it.
 */
package cc.kenai.common.camera;

import android.content.Context;
import android.content.Intent;

public class FlashUtils {

    /**
     * 打开闪光灯
     */
    public static void open(Context ctx) {
	Intent intent = new Intent("meizu.intent.action.flashlight_state_change");
	intent.putExtra("state", true);
	ctx.sendBroadcast(intent);
    }

    /**
     * 关掉闪光灯
     */
    public static void close(Context ctx) {
	Intent intent = new Intent("meizu.intent.action.flashlight_state_change");
	intent.putExtra("state", false);
	ctx.sendBroadcast(intent);
    }

}

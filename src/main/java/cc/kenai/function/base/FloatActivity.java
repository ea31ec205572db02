package cc.kenai.function.base;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * A floating window built from a layout: the constructor inflates it, adds it to the window
 * manager with the given size and then calls onCreate.
 */
public abstract class FloatActivity {
    private final View mainView;

    public FloatActivity(Context context, int layout, boolean focusable, boolean fullScreen, int width, int height) {
        mainView = View.inflate(context, layout, null);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.RGBA_8888;
        params.flags = focusable ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (fullScreen) {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        params.gravity = Gravity.CENTER;
        params.width = width;
        params.height = height;
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(mainView, params);
        onCreate();
    }

    public View getMianView() {
        return mainView;
    }

    public abstract void onCreate();

    public abstract void onDestroy();
}

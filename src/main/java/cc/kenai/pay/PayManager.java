/*
 * Shows a donation dialog naming an Alipay account, and when the user taps the copy button it puts
 * that account address on the clipboard and confirms with a toast.
 */
package cc.kenai.pay;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

public class PayManager {

    /**
     * The activity is final because the anonymous button callback captures it.
     */
    public static void show(final Activity activity){
        new MaterialDialog.Builder(activity).title("捐赠appdev").content("appdev承诺永久不会引入恶意广告，您的捐助是对免费软件最好的支持！\n\n" +
                "appdev的支付宝账号为：\n" +
                "appdev@mail.example - 张三\n" +
                "请使用支付宝客户端转账捐赠appdev！谢谢！").positiveText("复制").negativeText("取消").callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog materialDialog) {
                copy(activity);
            }
        }).show();
    }
    public static void copy(Activity activity) {
        // Below API 11 only the text clipboard manager exists; from 11 on, ClipData is used
        // instead.
        if (Build.VERSION.SDK_INT < 11) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText("appdev@mail.example");
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The label argument reuses the same address string as the copied text.
            ClipData textCd = ClipData.newPlainText("appdev@mail.example", "appdev@mail.example");
            clipboard.setPrimaryClip(textCd);
        }
        // Shown after either clipboard path, so the user gets the same confirmation on every API
        // level.
        Toast.makeText(activity, "已将appdev@mail.example复制进剪贴板", Toast.LENGTH_LONG).show();
    }

}

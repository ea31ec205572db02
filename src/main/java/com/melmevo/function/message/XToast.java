/*
 * Shows a short toast with the given text on the given context.
 */
package com.melmevo.function.message;

import android.content.Context;
import android.widget.Toast;

public class XToast {
    public static void xToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Thin static wrappers over Toast.makeText, one pair for text and one for a string resource.
 * makeText returns the Toast unshown so the caller can adjust it, while showToast builds through
 * makeText with LENGTH_SHORT and shows it right away.
 */
package com.ixvaza.unionpay.uikit.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Toasts. makeText leaves showing to the caller; showToast shows a short toast at once.
 */
public class ToastUtils {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, @StringRes int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static void showToast(Context context, CharSequence text) {
        makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, @StringRes int resId) {
        makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}

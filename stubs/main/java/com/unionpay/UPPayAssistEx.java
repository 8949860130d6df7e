// Stand-in for UnionPay's payment control UPPayAssistEx (com.unionpay), not served by any registry.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * A payment plugin through which nothing is paid: startPay hands the calling activity's
 * onActivityResult, on the main thread, RESULT_OK and an intent whose "pay_result" is "cancel",
 * unless a test chose another result for that payment with setPayResult.
 */
public class UPPayAssistEx {

    /** The request code the result comes back with. */
    public static final int REQUEST_CODE = 10;

    private static String nextResult = "cancel";

    /** For tests: the "pay_result" of the next payment only ("success", "fail" or "cancel"). */
    public static void setPayResult(String result) {
        nextResult = result;
    }

    public static void startPay(final Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        final Intent data = new Intent().putExtra("pay_result", nextResult);
        nextResult = "cancel";
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // The framework's way in: onActivityResult is protected.
                Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                method.setAccessible(true);
                method.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}

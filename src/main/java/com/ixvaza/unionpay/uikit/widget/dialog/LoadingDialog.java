/*
 * Keeps a static map from each activity to its open progress dialog. show adds an entry, which
 * leaves the map on dismiss or when the dialog's window detaches, whichever comes first. Because
 * the map is weak-keyed, an activity that is no longer referenced drops out without a dismiss
 * call.
 */
package com.ixvaza.unionpay.uikit.widget.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One modal progress dialog per activity. A null or finishing activity, a second show and a
 * dismiss without a show are all ignored.
 */
public class LoadingDialog {

    private static final Map<Activity, ProgressDialog> DIALOGS = new WeakHashMap<>();

    public static void show(Activity activity) {
        show(activity, null);
    }

    public static void show(Activity activity, String message) {
        if (activity == null || activity.isFinishing() || DIALOGS.containsKey(activity)) {
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        DIALOGS.put(activity, dialog);
        dialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The identity check stops a late detach of an old dialog from removing a newer
                // dialog shown for the same activity after a dismiss.
                if (DIALOGS.get(activity) == dialog) {
                    DIALOGS.remove(activity);
                }
            }
        });
    }

    public static void dismiss(Activity activity) {
        ProgressDialog dialog = DIALOGS.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

package com.ixvaza.unionpay.uikit.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A title, a message, a confirm button and, when asked for, a cancel button. The buttons report to
 * the callback; the dialog is dismissed once the callback returns.
 */
public class ConfirmDialog extends AlertDialog {

    /** Empty by default, so a caller overrides only what it needs. */
    public static class ConfirmDialogCallback {
        public void onConfirm(ConfirmDialog dialog) {
        }

        public void onCancel(ConfirmDialog dialog) {
        }
    }

    public ConfirmDialog(Context context, String title, String message, String confirmText, boolean showCancel,
                         final ConfirmDialogCallback callback) {
        super(context);
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, confirmText, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback runs before the dialog closes, so it sees the dialog still showing.
                callback.onConfirm(ConfirmDialog.this);
            }
        });
        // Without showCancel there is no cancel button. onCancel is called only from that button,
        // so a back press never reaches it.
        if (showCancel) {
            setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onCancel(ConfirmDialog.this);
                }
            });
        }
    }
}

package com.ixvaza.unionpay.uikit.widget.iosdoalog.listener;

/**
 * A tap on one button of a NormalDialog; the listener dismisses the dialog itself.
 */
public interface DialogButtonListener {
    /**
     * Called on every tap. The dialog stays open unless the listener dismisses it.
     */
    void onDismissClick();
}

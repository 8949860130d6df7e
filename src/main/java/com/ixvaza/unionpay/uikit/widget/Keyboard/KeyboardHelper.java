package com.ixvaza.unionpay.uikit.widget.Keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Brings up the input keyboard for an amount field.
 */
public class KeyboardHelper {

    private final Activity activity;

    /**
     * The flag's meaning is not implied by the only caller, which passes false; it is not used.
     */
    public KeyboardHelper(Activity activity, boolean flag) {
        this.activity = activity;
    }

    public void showKeyboard(EditText editText) {
        // Focus comes first because showSoftInput acts only on the view that has input focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a request the system may decline, so the keyboard can stay hidden.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}

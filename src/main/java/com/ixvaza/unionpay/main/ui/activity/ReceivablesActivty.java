/*
 * Collects an amount to receive and hands it to the device-detection screen. Tapping the amount
 * field opens a custom keyboard from KeyboardHelper. The confirm button runs submit, which checks
 * the text in order: empty, above the maximum, below the minimum. It shows a toast for the first
 * check that fails, and otherwise starts DectectDeviceActivity with the text. View lookups go
 * through a per-activity map keyed by view id, so each id is searched in the layout only once
 * while the lookup finds it.
 */
package com.ixvaza.unionpay.main.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.component.AppContext;
import com.ixvaza.unionpay.component.common.Constant;
import com.ixvaza.unionpay.component.common.base.BaseActivity;
import com.ixvaza.unionpay.component.util.AmountUtils;
import com.ixvaza.unionpay.component.util.ClickListener;
import com.ixvaza.unionpay.uikit.widget.Keyboard.KeyboardHelper;
import com.ixvaza.unionpay.uikit.widget.ToastUtils;

import java.util.HashMap;

public final class ReceivablesActivty extends BaseActivity {

    /**
     * Raw map from view id to View, created on the first lookup and kept for the activity's
     * lifetime.
     */
    private HashMap _$_findViewCache;
    /**
     * Both limits are inclusive: an amount exactly equal to either passes submit's range checks.
     */
    private final double maxAmount = Constant.AmountLimit.MAX_AMOUNT;
    private final double minAmount = Constant.AmountLimit.MIN_AMOUNT;

    @Override
    public int getLayoutId() {
        return R.layout.activity_receivables;
    }

    @Override
    public void initViews() {
        setCenterTitleText(R.string.swipe_receivables_text);
        setLeftButtonIcon(R.drawable.icon_nav_back);
    }

    /**
     * Returns the cached view, or calls findViewById on a miss and stores the result. A null
     * result is stored too, but get then returns null again, so an id that is not in the layout is
     * searched on every call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(i, view);
        }
        return view;
    }

    @Override
    public void initListeners() {
        // One helper is created here and captured by the click listener, so every tap on the field
        // reuses the same keyboard instance.
        final KeyboardHelper keyboardHelper = new KeyboardHelper((Activity) this, false);
        EditText editText = (EditText) _$_findCachedViewById(R.id.id_activity_receivables_num_edit);
        if (editText != null) {
            editText.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    // The field is fetched again through the cache, not captured, so the listener
                    // always gets the cached view for that id.
                    keyboardHelper.showKeyboard((EditText) ReceivablesActivty.this._$_findCachedViewById(R.id.id_activity_receivables_num_edit));
                }
            });
        }
        Button button = (Button) _$_findCachedViewById(R.id.id_activity_receivables_confirm_button);
        if (button != null) {
            button.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    ReceivablesActivty.this.submit();
                }
            });
        }
    }

    @Override
    public void initData() {
    }

    public final void submit() {
        EditText editText = (EditText) _$_findCachedViewById(R.id.id_activity_receivables_num_edit);
        // If the field is missing, the Editable is null and String.valueOf returns the four-letter
        // text "null". That text is not empty, so it goes on to the amount parsing below.
        String valueOf = String.valueOf(editText != null ? editText.getText() : null);
        // The empty check comes first, so parseAmount is never handed an empty string.
        if (TextUtils.isEmpty(valueOf)) {
            ToastUtils.showToast(AppContext.getContext(), getResources().getString(R.string.text_please_input_amount));
        } else if (AmountUtils.parseAmount(valueOf) > this.maxAmount) {
            // The limit is put into the message with String.valueOf(double), so a whole-number
            // limit is shown with a trailing ".0".
            ToastUtils.showToast(AppContext.getContext(), getResources().getString(R.string.text_swipe_max_limit, String.valueOf(this.maxAmount)));
        } else if (AmountUtils.parseAmount(valueOf) < this.minAmount) {
            ToastUtils.showToast(AppContext.getContext(), getResources().getString(R.string.text_swipe_lowest_limit, String.valueOf(this.minAmount)));
        } else {
            // Reached only when the minimum is no greater than the amount and the amount is no
            // greater than the maximum.
            Intent intent = new Intent(this, DectectDeviceActivity.class);
            // The entered text is passed as typed, not the parsed number, so the next screen
            // parses it again.
            intent.putExtra("money", valueOf);
            startActivity(intent);
        }
    }
}

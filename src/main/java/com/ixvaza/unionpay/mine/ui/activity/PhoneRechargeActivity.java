/*
 * Only inflates the phone recharge layout; it sets no title, listeners or data, so the screen
 * shows just what that layout declares.
 */
package com.ixvaza.unionpay.mine.ui.activity;

import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.component.common.base.BaseActivity;

public final class PhoneRechargeActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_recharge;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData() {
    }
}

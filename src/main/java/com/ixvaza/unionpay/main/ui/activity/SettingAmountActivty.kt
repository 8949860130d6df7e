package com.ixvaza.unionpay.main.ui.activity

import android.app.Activity
import android.content.Intent
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseActivity
import kotlinx.android.synthetic.main.activity_setting_amount.*

/**
 * Amount entry for the QR code: returns "amount" and "remarks"; an empty amount means no amount.
 */
class SettingAmountActivty : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_setting_amount

    override fun initViews() {
        setCenterTitleText("设置金额")
        setLeftButtonIcon(R.drawable.icon_nav_back)
    }

    override fun initListeners() {
        id_activity_setting_amount_button.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent()
                    .putExtra("amount", id_activity_setting_amount_money.text.toString().trim())
                    .putExtra("remarks", id_activity_setting_amount_remarks.text.toString().trim()))
            finish()
        }
    }
}

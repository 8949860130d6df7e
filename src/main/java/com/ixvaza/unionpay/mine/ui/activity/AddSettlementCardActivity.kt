/*
 * Shows a form for a card number and its phone, and on submit posts both to the server once
 * neither is blank. A loading dialog covers the request. Success closes the screen. Any failure
 * shows the server's own message or a generic one.
 */
package com.ixvaza.unionpay.mine.ui.activity

import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.kernel.data.romte.BaseResult
import com.ixvaza.unionpay.kernel.network.ApiClient
import com.ixvaza.unionpay.kernel.network.ResponseException
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import com.ixvaza.unionpay.uikit.widget.dialog.LoadingDialog
import kotlinx.android.synthetic.main.activity_add_settlement_card.*

/** 添加结算卡: a card of the merchant's own, with the phone its bank holds. */
class AddSettlementCardActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_add_settlement_card

    override fun initViews() {
        setCenterTitleText("添加银行卡")
        setLeftButtonIcon(R.drawable.icon_nav_back)
    }

    override fun initListeners() {
        id_activity_add_card_submit.setOnClickListener {
            val cardNum = id_activity_add_card_num.text.toString().trim()
            val phone = id_activity_add_card_phone.text.toString().trim()
            // Both fields were trimmed above, so input of spaces alone reaches this check as an
            // empty string.
            if (ValidateUtils.isAnyEmpty(cardNum, phone)) {
                ToastUtils.showToast(this, "请填写卡号和预留手机号")
                return@setOnClickListener
            }
            LoadingDialog.show(this)
            ApiClient.postJson("/user/addSettlementCard.do", mapOf("cardNum" to cardNum, "phone" to phone), BaseResult::class.java)
                .subscribe({
                    LoadingDialog.dismiss(this)
                    ToastUtils.showToast(this, "添加成功")
                    finish()
                }, {
                    // The dialog is dismissed on both paths so it never stays over the screen.
                    // Only a ResponseException carries the server's own message.
                    LoadingDialog.dismiss(this)
                    ToastUtils.showToast(this, if (it is ResponseException) it.baseResult.msg else getString(R.string.text_please_request_failure))
                })
        }
    }
}

/*
 * Fills four labels from the CardList passed as the "data" extra; a missing extra leaves bank,
 * number and time empty.
 */
package com.ixvaza.unionpay.mine.ui.activity

import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.mine.repository.bean.CardList
import kotlinx.android.synthetic.main.activity_settlement.*

/** 结算卡: the settlement card picked in the card list. */
class SettlementActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_settlement

    override fun initViews() {
        setCenterTitleText("结算卡")
        setLeftButtonIcon(R.drawable.icon_nav_back)
        val card = intent.getSerializableExtra("data") as CardList?
        id_activity_settlement_bank.text = card?.bankName
        id_activity_settlement_card_num.text = card?.cardNum
        // A cardType of 1 reads 借记卡; any other value, null included, reads 贷记卡.
        id_activity_settlement_card_type.text = if (card?.cardType == 1) "借记卡" else "贷记卡"
        id_activity_settlement_time.text = card?.authTime
    }
}

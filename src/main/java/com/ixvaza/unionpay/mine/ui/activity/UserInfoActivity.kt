/*
 * Fills five labels: the merchant number from the "merNo" extra, and the rest from the user stored
 * in UserPreference.
 */
package com.ixvaza.unionpay.mine.ui.activity

import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.kernel.data.storage.UserPreference
import kotlinx.android.synthetic.main.activity_user_info.*

/** 商户信息: the merchant's registered details, as last read from the server. */
class UserInfoActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_user_info

    override fun initViews() {
        setCenterTitleText("商户信息")
        setLeftButtonIcon(R.drawable.icon_nav_back)
        // Values are read only when views are set up, so later changes to the stored user show
        // only after the screen is reopened.
        val user = UserPreference.getUser()
        id_activity_user_info_name.text = user.merName
        id_activity_user_info_merno.text = intent.getStringExtra("merNo")
        id_activity_user_info_legal.text = user.legalName
        id_activity_user_info_phone.text = user.linkPhone
        id_activity_user_info_address.text = user.merAddress
    }
}

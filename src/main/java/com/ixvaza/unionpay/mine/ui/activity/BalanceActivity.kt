/*
 * Shows the balance handed in under the "balance" extra, falling back to "0", and lists account
 * movements fetched once when the screen loads its data. On success the adapter is filled. On
 * failure it is cleared and a toast explains why. Tapping a row does nothing.
 */
package com.ixvaza.unionpay.mine.ui.activity

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.common.listener.OnItemClickListener
import com.ixvaza.unionpay.kernel.network.ApiClient
import com.ixvaza.unionpay.kernel.network.ResponseException
import com.ixvaza.unionpay.mine.adapter.AccountDetailedAdapter
import com.ixvaza.unionpay.mine.repository.bean.AccountDetailed
import com.ixvaza.unionpay.mine.repository.bean.request.AccountDetailedRequest
import com.ixvaza.unionpay.mine.repository.bean.response.AccountDetailedResult
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import kotlinx.android.synthetic.main.activity_balance.*

/** 余额: the balance passed in and the movements of the account, newest first. */
class BalanceActivity : BaseActivity(), OnItemClickListener<AccountDetailed> {

    // Built with the activity as its click listener, so row taps reach onItemClick below.
    private val adapter = AccountDetailedAdapter(this)

    override fun getLayoutId(): Int = R.layout.activity_balance

    override fun initViews() {
        setCenterTitleText("余额")
        setLeftButtonIcon(R.drawable.icon_nav_back)
        id_activity_balance_text.text = intent.getStringExtra("balance") ?: "0"
        val list = id_activity_balance_recycler_view
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    override fun initData() {
        // Only page 1 is requested; a null reply or a null list is still passed on to setData.
        ApiClient.postJson("/user/getAccountDetailed.do", AccountDetailedRequest(1), AccountDetailedResult::class.java)
            .subscribe({ adapter.setData(it?.getDataList) }, {
                // Null is passed here as well, so a failure looks to the adapter like a reply
                // without a list.
                adapter.setData(null)
                ToastUtils.showToast(this, if (it is ResponseException) it.baseResult.msg else getString(R.string.text_please_request_failure))
            })
    }

    override fun onItemClick(view: View?, position: Int, item: AccountDetailed?) {
    }
}

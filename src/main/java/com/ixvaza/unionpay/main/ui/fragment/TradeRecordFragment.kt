package com.ixvaza.unionpay.main.ui.fragment

import android.os.Bundle
import android.view.View
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseFragment
import com.ixvaza.unionpay.component.common.base.PageFragmentAdapter
import kotlinx.android.synthetic.main.fragment_trade_record_layout.*

/**
 * The bill tab: one TradeRecordChildFragment per trade kind; its "index" is the tab's index and the
 * kind asked for (0 all, 1 card, 2 QR code).
 */
class TradeRecordFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_trade_record_layout

    override fun initViews(view: View) {
        val adapter = PageFragmentAdapter(childFragmentManager)
        arrayOf("全部", "刷卡", "二维码").forEachIndexed { index, title ->
            adapter.addFragment(TradeRecordChildFragment().apply { arguments = Bundle().apply { putInt("index", index) } }, title)
        }
        id_fragment_trade_record_view_pager.adapter = adapter
        id_fragment_trade_record_view_pager.offscreenPageLimit = adapter.count
        id_fragment_trade_record_tab_layout.setupWithViewPager(id_fragment_trade_record_view_pager)
    }
}

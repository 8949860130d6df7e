/*
 * Shows two payment-collection pages in a tabbed pager. The card-swipe page comes first and the
 * QR-code page second. initViews builds both pages and links the tab strip to the pager.
 */
package com.ixvaza.unionpay.main.ui.fragment

import android.view.View
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseFragment
import com.ixvaza.unionpay.component.common.base.PageFragmentAdapter
import kotlinx.android.synthetic.main.fragment_cashier_layout.*

class CashierFragment : BaseFragment() {


    private var adapter : PageFragmentAdapter? = null


    override fun getLayoutId(): Int = R.layout.fragment_cashier_layout


    override fun initViews(view: View) {
        // The adapter gets the child fragment manager, so both pages are owned by this fragment
        // and not by the host activity.
        this.adapter = PageFragmentAdapter(this.childFragmentManager)
        this.adapter?.addFragment(SwipeCardCollectionFragment.newInstance(),"刷卡收款")
        this.adapter?.addFragment(CodeCollectionFragment.Factory.newInstance(),"二维码收款")
        this.id_activity_cashier_view_pager?.setAdapter(this.adapter)
        this.id_activity_cashier_tablayout?.setViewPager(this.id_activity_cashier_view_pager)
        this.id_activity_cashier_tablayout?.setOverScrollMode(View.OVER_SCROLL_NEVER)
        // The offscreen limit equals the page count (2 here), so neither page is destroyed while
        // the user switches tabs. The !! depends on the adapter being assigned at the top of this
        // method.
        this.id_activity_cashier_view_pager?.setOffscreenPageLimit(adapter?.count!!)
        // The pager always opens on the card-swipe page.
        this.id_activity_cashier_view_pager?.setCurrentItem(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

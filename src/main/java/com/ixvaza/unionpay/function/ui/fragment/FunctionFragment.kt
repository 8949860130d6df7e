/*
 * Fragment that draws the function tab and serves as its FunctionMenuView. At view setup it fills
 * the four-column menu grid from the menu stored in SettingPreference. Each time it becomes
 * visible it asks the presenter to load banners, menu and points. The callbacks replace the banner
 * pager's adapter, reset the grid's data and format the points. A tap on a menu entry goes through
 * openMenu, and a tap on a banner opens UrlActivity with that banner's link and title.
 */
package com.ixvaza.unionpay.function.ui.fragment

import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.view.ViewGroup
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseFragment
import com.ixvaza.unionpay.component.common.listener.OnItemClickListener
import com.ixvaza.unionpay.function.contract.FunctionMenuView
import com.ixvaza.unionpay.function.presenter.FunctionPresenter
import com.ixvaza.unionpay.function.repository.bean.Banner
import com.ixvaza.unionpay.function.ui.activity.ApplyAgentActivity
import com.ixvaza.unionpay.function.ui.activity.ApplyDeviceActivity
import com.ixvaza.unionpay.function.ui.activity.PhoneRechargeActivity
import com.ixvaza.unionpay.function.ui.activity.ProblemActivity
import com.ixvaza.unionpay.function.ui.activity.RechargeRecordActivity
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference
import com.ixvaza.unionpay.kernel.data.storage.bean.FunctionMenu
import com.ixvaza.unionpay.main.adapter.HomeNavAdapter
import com.ixvaza.unionpay.main.ui.activity.DevicesListActivity
import com.ixvaza.unionpay.main.ui.activity.UrlActivity
import com.ixvaza.unionpay.mine.ui.activity.OpeningMemberActivity
import kotlinx.android.synthetic.main.fragment_function_layout.*
import java.lang.ref.WeakReference

/**
 * The function tab: the banners, the merchant's points and the function menu. The stored menu
 * shows first; each time the tab is shown the server's banners, menu and points replace it.
 */
class FunctionFragment : BaseFragment(), FunctionMenuView {

    private var presenter: FunctionPresenter? = null
    /**
     * Created with the fragment, before any view exists, so initViews and every later showMenu
     * call feed the same adapter.
     */
    private val adapter = HomeNavAdapter(OnItemClickListener { _, _, menu -> openMenu(menu) })

    override fun getLayoutId(): Int = R.layout.fragment_function_layout

    override fun initViews(view: View) {
        id_fragment_function_recycler_view.layoutManager = GridLayoutManager(mActivity, 4)
        id_fragment_function_recycler_view.adapter = adapter
        // The stored menu fills the grid until the server's reply arrives; it is the list the
        // presenter saves on each successful load.
        adapter.setData(SettingPreference.getFunctionDate())
    }

    override fun initPresenters() {
        // The fragment is passed twice: once as the source of the activity for error toasts and
        // once as the FunctionMenuView.
        presenter = FunctionPresenter(this, WeakReference(this))
    }

    /**
     * Reloads on every show, not only the first, so the points and menu follow the server each
     * time the tab appears.
     */
    override fun onVisible() {
        presenter?.loadFunctionInfo()
    }

    override fun showBanners(list: List<Banner>) {
        // Each call replaces the whole pager adapter, so the pager rebuilds its pages from the new
        // list. The safe call skips this when the banner view is absent.
        id_fragment_function_banner?.adapter = object : PagerAdapter() {
            override fun getCount(): Int = list.size

            // instantiateItem returns the page view itself, so identity is the match test.
            override fun isViewFromObject(view: View, item: Any): Boolean = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val banner = list[position]
                val view = banner.onCreateView(container)
                view.setOnClickListener {
                    // Each page's listener captures its own banner, so the extras come from the
                    // banner that was tapped.
                    startActivity(Intent(mActivity, UrlActivity::class.java)
                            .putExtra("url", banner.hrelUrl)
                            .putExtra("titleName", banner.getTitle()))
                }
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
        }
    }

    override fun showMenu(list: List<FunctionMenu>) = adapter.setData(list)

    override fun showIntegral(integral: Int) {
        id_fragment_function_integral?.text = getString(R.string.text_integral, integral)
    }

    /**
     * Each entry opens its screen by the name the server gives it; an unknown name opens nothing.
     */
    private fun openMenu(menu: FunctionMenu) {
        // The when yields the screen class, and else returns from openMenu before openActivity is
        // reached, so a null or unknown name opens nothing. For example, "常见问题" opens
        // ProblemActivity.
        openActivity(when (menu.name) {
            "话费充值" -> PhoneRechargeActivity::class.java
            "充值记录" -> RechargeRecordActivity::class.java
            "常见问题" -> ProblemActivity::class.java
            "申请代理" -> ApplyAgentActivity::class.java
            "申请机具" -> ApplyDeviceActivity::class.java
            "我的终端" -> DevicesListActivity::class.java
            "开通会员" -> OpeningMemberActivity::class.java
            else -> return
        })
    }
}

/*
 * Shows the user's rate list. initViews attaches a MyRateAdapter and a vertical
 * LinearLayoutManager to the RecyclerView. initData sets the title and back icon, then creates a
 * UserPresenter, asks it to load the rates and registers it on the lifecycle. The presenter
 * answers through showResult, which passes the result's data list to the adapter.
 */
package com.ixvaza.unionpay.mine.ui.activity

import android.support.annotation.IdRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.common.view.DetailedResultView
import com.ixvaza.unionpay.common.bean.response.CommonDetailedResult
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.mine.adapter.MyRateAdapter
import com.ixvaza.unionpay.mine.presenter.UserPresenter

import java.lang.ref.WeakReference

/*
    我的费率
 */
class MyRateActivity : BaseActivity(), DetailedResultView {

    private var presenter: UserPresenter? = null
    private var adapter: MyRateAdapter? =null

    override fun showResult(result: CommonDetailedResult) {
        adapter?.setData(result.getDataList)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_rate
    }


    override fun initData() {
        setCenterTitleText(R.string.text_my_rate_info)
        setLeftButtonIcon(R.drawable.icon_nav_back)
        initPresenter()
    }

    private fun initPresenter() {
        // The presenter gets this activity plus a weak reference to it as the DetailedResultView
        // that will receive showResult.
        presenter = UserPresenter(this, WeakReference<DetailedResultView>(this))
        presenter?.loadMyRate()
        lifecycle.addObserver(presenter!!)
    }

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Builds the map on the first call; a found view is cached by id, while a null result is
     * looked up again on the next call.
     */
    fun getView(@IdRes id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun initListeners() {

    }

    /*
        recycler_view初始化
     */
    override fun initViews() {
        // The adapter has to exist before showResult runs, or its safe call skips the update and
        // the list stays empty.
        adapter = MyRateAdapter(this)

        // The second lookup of my_rate_rv is served from the cache filled by this first one.
        getView(R.id.my_rate_rv)?.let { (it as RecyclerView).layoutManager = LinearLayoutManager(this) }
        getView(R.id.my_rate_rv)?.let { (it as RecyclerView).adapter = adapter }

    }


}

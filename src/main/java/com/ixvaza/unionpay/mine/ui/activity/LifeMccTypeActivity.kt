/*
 * Shows the merchant category types loaded by LifePresenter and opens LifeMccListActivity for the
 * tapped type's fineClass. When that screen returns RESULT_OK, this one passes the same result
 * data to its own caller and closes, so the two screens act as a single picker.
 */
package com.ixvaza.unionpay.mine.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.listener.OnItemClickListener
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.mine.view.LifeMccTypeView
import com.ixvaza.unionpay.mine.adapter.LifeMccTypeAdapter
import com.ixvaza.unionpay.mine.presenter.LifePresenter
import com.ixvaza.unionpay.mine.repository.bean.LifeMccType
import java.lang.ref.WeakReference

/**
 * 商户类型列表
 *
 */
class LifeMccTypeActivity : BaseActivity(), OnItemClickListener<LifeMccType>, LifeMccTypeView {

    var presenter: LifePresenter? = null
        private set
    private var adapter: LifeMccTypeAdapter? = null
    /**
     * Ties the result in onActivityResult to the list screen opened from onItemClick.
     */
    private var requestCode = 1

    /**
     * A null item still opens the list screen, just with a null fineClass extra.
     */
    override fun onItemClick(view: View, position: Int, item: LifeMccType?) {
        val intent = Intent(this, LifeMccListActivity::class.java)
        intent.putExtra("fineClass", item?.fineClass)
        startActivityForResult(intent, requestCode)
    }

    override fun onListLoaded(list: List<LifeMccType>?) {
        findViewById<SmartRefreshLayout>(R.id.id_activity_mcc_type_smart_refresh_layout)?.finishRefresh()
        adapter?.setData(list)
    }

    override fun getLayoutId(): Int = R.layout.activity_life_mcc_type

    override fun initViews() {
        setCenterTitleText(R.string.text_mcc_type)
        setLeftButtonIcon(R.drawable.icon_nav_back)
        adapter = LifeMccTypeAdapter(this)
        findViewById<RecyclerView>(R.id.id_activity_mcc_type_recycler_view)?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.id_activity_mcc_type_recycler_view)?.adapter = adapter
    }

    override fun initListeners() {
        findViewById<SmartRefreshLayout>(R.id.id_activity_mcc_type_smart_refresh_layout)?.setOnRefreshListener(object : OnRefreshListener {

            override fun onRefresh(it: RefreshLayout) {
                presenter?.loadMccTypes()
            }
        })
    }

    override fun initPresenters() {
        presenter = LifePresenter(this, WeakReference<LifeMccTypeView>(this))
        presenter?.loadMccTypes()
        lifecycle.addObserver(presenter!!)
    }

    /**
     * A cancelled or other result leaves this screen open so another type can be picked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

}

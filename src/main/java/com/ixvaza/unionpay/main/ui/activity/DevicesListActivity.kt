/*
 * Lists the user's devices. initPresenters creates DevicesPresenter and starts the first load, and
 * a pull-to-refresh loads again. onDevicesLoaded and onLoadFailed both stop the refresh indicator,
 * and only onDevicesLoaded replaces the adapter's data. The title bar's right button opens
 * BindPosActivity, and on destroy the presenter's bind-success registration is removed.
 */
package com.ixvaza.unionpay.main.ui.activity

import android.view.View
import android.support.v7.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.listener.OnItemClickListener
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.main.view.DevicesCallback
import com.ixvaza.unionpay.main.adapter.MeDevicesAdapter
import com.ixvaza.unionpay.main.presenter.DevicesPresenter
import com.ixvaza.unionpay.main.repository.bean.DevicesInfo
import kotlinx.android.synthetic.main.activity_devices_list.*
import java.lang.ref.WeakReference

class DevicesListActivity : BaseActivity(), OnItemClickListener<DevicesInfo>, DevicesCallback {
    
    /**
     * Readable from outside but assigned only inside this class, in initPresenters.
     */
    var presenter: DevicesPresenter? = null
        private set
    
    //适配器
    private var adapter: MeDevicesAdapter? = null
    
    /**
     * 获取布局
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_devices_list
    }
    
    
    /**
     * 数据初始化
     */
    override fun initData() {
        setCenterTitleText(R.string.text_me_terminal)
        setLeftButtonIcon(R.drawable.icon_nav_back)
        setRightButtonText(resources.getString(R.string.text_add))
        
        // The adapter is given this activity, which implements OnItemClickListener<DevicesInfo>.
        // onItemClick below is empty, so item taps have no effect here.
        adapter = MeDevicesAdapter(this)
        id_activity_devices_recycler_view?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        id_activity_devices_recycler_view?.adapter = adapter
    }
    
    /**
     * 设置监听器
     */
    override fun initListeners() {
        setRightButtonListener(View.OnClickListener { openActivity(BindPosActivity::class.java) })
        
        id_activity_devices_smart_refresh_layout?.setOnRefreshListener(OnRefreshListener {
            // Before initPresenters has run the presenter is null and a pull does nothing, so the
            // indicator is not stopped by a callback.
            presenter?.loadDevices()
        })
    }
    
    /**
     * 业务处理
     */
    override fun initPresenters() {
        presenter = DevicesPresenter(this, WeakReference(this))
        presenter?.loadDevices()
        lifecycle.addObserver(presenter!!)
    }
    
    override fun onItemClick(view: View?, position: Int, info: DevicesInfo?) {
    }
    
    
    override fun onDevicesLoaded(posList: List<DevicesInfo>) {
        id_activity_devices_smart_refresh_layout?.finishRefresh()
        adapter?.setData(posList)
    }
    
    /**
     * Only stops the refresh indicator. The list keeps what it showed before the failed load.
     */
    override fun onLoadFailed() {
        id_activity_devices_smart_refresh_layout?.finishRefresh()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        presenter?.unregisterBindSuccess()
    }
}

/*
 * Shows a paged message list with pull-to-refresh and load-more, where page is the index last
 * requested. A refresh resets page to 0 and asks HomePresenter for a fresh list, while load-more
 * first increments page. showData ends the matching indicator, then replaces or appends the
 * adapter data. Tapping a message opens MessagesDetailsActivity with its title, content and
 * creation time.
 */
package com.ixvaza.unionpay.main.ui.activity

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.listener.OnItemClickListener
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.main.view.MessageListView
import com.ixvaza.unionpay.main.adapter.MessagesAdapter
import com.ixvaza.unionpay.main.presenter.HomePresenter
import com.ixvaza.unionpay.main.repository.bean.Messages
import kotlinx.android.synthetic.main.activity_messages.*
import java.lang.ref.WeakReference

class MessagesActivity : BaseActivity(), OnItemClickListener<Messages>, MessageListView {
    
    var presenter: HomePresenter? = null
        private set
    
    private var adapter: MessagesAdapter? = null
    
    /**
     * Starts at 0, which is the page the first load in initPresenters requests.
     */
    var page = 0
    
    /**
     * 获取布局
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_messages
    }
    
    /**
     * 数据初始化
     */
    override fun initData() {
        setCenterTitleText(R.string.text_messages_notify)
        setLeftButtonIcon(R.drawable.icon_nav_back)
        
        adapter = MessagesAdapter(this)
        id_activity_messages_recycler_view?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        id_activity_messages_recycler_view?.adapter = adapter
    }
    
    /**
     * 设置监听器
     */
    override fun initListeners() {
        
        id_activity_messages_smart_refresh_layout?.setOnLoadMoreListener(OnLoadMoreListener {
            // Advances before the request so the presenter receives the next index. showData steps
            // it back if that request comes back archived.
            page++
            presenter?.loadMessages(page, false)
        })
        
        id_activity_messages_smart_refresh_layout?.setOnRefreshListener(OnRefreshListener {
            page = 0
            presenter?.loadMessages(page, true)
        })
    }
    
    /**
     * 业务处理
     */
    override fun initPresenters() {
        presenter = HomePresenter(this, WeakReference(this))
        presenter?.loadMessages(page, true)
        lifecycle.addObserver(presenter!!)
    }
    
    override fun onItemClick(view: View?, position: Int, messages: Messages?) {
        // A null message sends null extras. The details screen receives only these three fields.
        startActivity(Intent(this@MessagesActivity, MessagesDetailsActivity::class.java)
                .putExtra("title", messages?.title)
                .putExtra("content", messages?.content)
                .putExtra("time", messages?.createTime))
    }
    
    override fun showData(list: List<Messages>?, isRefresh: Boolean, isArchived: Boolean) {
        
        // An archived result cuts the normal path short: a refresh clears the list, while a
        // load-more undoes its increment. Example: page goes from 0 to 1, the result is archived,
        // page returns to 0, and the next load-more asks for page 1 again.
        if (isArchived) {
            if (isRefresh) {
                id_activity_messages_smart_refresh_layout?.finishRefresh()
                adapter?.setData(mutableListOf())
            } else {
                page--
                id_activity_messages_smart_refresh_layout?.finishLoadMore()
            }
            return
        }
        
        // A refresh replaces the whole list, while a load-more appends to what is already shown.
        if (isRefresh) {
            id_activity_messages_smart_refresh_layout?.finishRefresh()
            adapter?.setData(list)
        } else {
            id_activity_messages_smart_refresh_layout?.finishLoadMore()
            adapter?.addData(list)
        }
    }
}

/*
 * Shows a paged, pull-to-refresh list of archived messages and opens a detail screen for the
 * tapped item. initData creates a HomePresenter that holds this activity through a WeakReference,
 * asks it for page 0 as a refresh, and registers it as a lifecycle observer. After that, the
 * refresh layout's listeners request further pages. The presenter answers through showData, which
 * replaces or appends adapter rows and ends the matching refresh or load-more animation. The page
 * counter is shared by the listeners and showData.
 */
package com.ixvaza.unionpay.function.ui.activity

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.listener.OnItemClickListener
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.function.adapter.ProblemAdapter
import com.ixvaza.unionpay.main.view.MessageListView
import com.ixvaza.unionpay.main.presenter.HomePresenter
import com.ixvaza.unionpay.main.repository.bean.Messages
import kotlinx.android.synthetic.main.activity_problem.*
import java.io.Serializable
import java.lang.ref.WeakReference

class ProblemActivity : BaseActivity(), OnItemClickListener<Messages>, MessageListView {

    /**
     * Stays null until initData runs, which is why every call before then goes through ?. and does
     * nothing.
     */
    var presenter: HomePresenter? = null
    private var adapter: ProblemAdapter? = null

    /**
     * Zero-based index of the most recently requested page: load-more raises it before asking, and
     * refresh resets it to 0.
     */
    var page = 0

    private fun initRefreshLayout() {
        id_activity_problem_smart_refresh_layout?.run {
            // The page is raised before the request, so showData has to lower it again when this
            // load fails.
            setOnLoadMoreListener {
                page += 1
                presenter?.loadArchivedMessages(page, false)
            }
            setOnRefreshListener{
                page = 0
                presenter?.loadArchivedMessages(page, true)
            }
        }
    }

    override fun onItemClick(view: View?, i: Int, messages: Messages?) {
        startActivity(Intent(this, ProblemDetailsActivity::class.java).apply {
            // The whole item travels as the "data" extra. The cast selects the Serializable
            // overload of putExtra.
            putExtra("data", messages as Serializable?)
        })
    }

    /**
     * isRefresh and isError pick one of four cases. A failed refresh empties the list, and a
     * failed load-more keeps the rows already shown. A successful refresh replaces the rows, and a
     * successful load-more appends them.
     */
    override fun showData(list: MutableList<Messages>?, isRefresh: Boolean, isError: Boolean) {
        if (isError) {
            if (isRefresh) {
                id_activity_problem_smart_refresh_layout?.let {
                    it.finishRefresh()
                }
                adapter?.setData(mutableListOf())
            } else {
                // Undoes the increment from the load-more listener. For example, a failed request
                // for page 3 sets page back to 2, so the next pull asks for page 3 again.
                page--
                id_activity_problem_smart_refresh_layout?.let {
                    it.finishLoadMore()
                }
            }
        } else {
            if (isRefresh) {
                id_activity_problem_smart_refresh_layout?.let {
                    it.finishRefresh()
                }
                adapter?.setData(list)
            } else {
                id_activity_problem_smart_refresh_layout?.let {
                    it.finishLoadMore()
                }
                adapter?.addData(list)
            }
        }

    }

    override fun getLayoutId(): Int  = R.layout.activity_problem

    override fun initViews() {
        setCenterTitleText(R.string.text_common_problem)
        setLeftButtonIcon(R.drawable.icon_nav_back)

        adapter = ProblemAdapter(this)
        id_activity_problem_recycler_view?.let {
            it.layoutManager = LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        }
        id_activity_problem_recycler_view?.let {
            it.adapter = adapter
        }
    }

    override fun initListeners() {
        initRefreshLayout()
    }

    /**
     * The presenter has to exist before the first load. That load passes isRefresh true, so its
     * result replaces the list instead of being appended to it.
     */
    override fun initData() {
        presenter = HomePresenter(this, WeakReference<MessageListView>(this))
        presenter?.loadArchivedMessages(page, true)
        lifecycle.addObserver(presenter!!)
    }
}

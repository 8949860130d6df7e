/*
 * Lists merchant category entries for the fineClass passed in by the caller, and hands the tapped
 * entry back as the activity result. LifePresenter loads the list on start, on pull-to-refresh and
 * on an empty search, and delivers it through onListLoaded, which stops the refresh spinner and
 * fills the adapter. A non-empty search from the keyboard or the button filters on the client side
 * by mccName. initViews must run before initPresenters so that the adapter exists when the first
 * load arrives.
 */
package com.ixvaza.unionpay.mine.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.listener.OnItemClickListener
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.mine.view.LifeMccListView
import com.ixvaza.unionpay.mine.adapter.LifeMccListAdapter
import com.ixvaza.unionpay.mine.presenter.LifePresenter
import com.ixvaza.unionpay.mine.repository.bean.LifeMccList
import java.lang.ref.WeakReference
import java.util.regex.Pattern

/**
 * 商户类型编号
 *
 */
class LifeMccListActivity : BaseActivity(), OnItemClickListener<LifeMccList>, LifeMccListView {

    var presenter: LifePresenter? = null
        private set
    var adapter: LifeMccListAdapter? = null
        private set
    /**
     * Category taken from the "fineClass" extra; it is passed to every load and stamped onto the
     * returned item.
     */
    var fineClass: String? = null
        private set

    /**
     * find() matches anywhere in mccName and order is kept, so "food" keeps both "Fast Food" and
     * "FOOD STORES"; no match gives an empty list.
     */
    private fun filterMccByName(s: String, list: List<LifeMccList>): List<LifeMccList> {
        val result = mutableListOf<LifeMccList>()
        // the search text is matched literally, ignoring case
        val pattern = Pattern.compile(Pattern.quote(s), Pattern.CASE_INSENSITIVE)
        var i = 0
        val size = list.size
        while (i < size) {
            if (pattern.matcher(list[i].mccName).find()) {
                result.add(list[i])
            }
            i++
        }
        return result
    }

    /**
     * The chosen item leaves under the "mccData" extra, carrying the fineClass this screen was
     * opened with.
     */
    override fun onItemClick(view: View, position: Int, item: LifeMccList?) {
        item?.fineClass = fineClass
        setResult(Activity.RESULT_OK, Intent().putExtra("mccData", item))
        finish()
    }

    /**
     * Called for both the first load and refreshes, so the spinner is stopped here whether or not
     * a refresh started it.
     */
    override fun onListLoaded(list: List<LifeMccList>?) {
        findViewById<SmartRefreshLayout>(R.id.id_activity_mcc_list_smart_refresh_layout)?.finishRefresh()
        adapter?.setData(list)
    }

    override fun getLayoutId(): Int = R.layout.activity_life_mcc_list

    override fun initViews() {
        setCenterTitleText(R.string.text_mcc)
        setLeftButtonIcon(R.drawable.icon_nav_back)
        fineClass = intent.getStringExtra("fineClass")
        adapter = LifeMccListAdapter(this)
        findViewById<RecyclerView>(R.id.id_activity_mcc_list_recycler_view)?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.id_activity_mcc_list_recycler_view)?.adapter = adapter
    }

    override fun initListeners() {
        findViewById<EditText>(R.id.id_activity_search_key_content)?.setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val content = findViewById<EditText>(R.id.id_activity_search_key_content)?.text?.toString()
                    // An empty box reloads the full list from the presenter, which is the way back
                    // from a narrowed search.
                    if (ValidateUtils.isEmpty2(content)) {
                        presenter?.loadMccList(fineClass)
                    } else {
                        // The filter runs over whatever the adapter currently shows, not over a
                        // kept full list, so each search works on the previous result.
                        adapter?.setData(filterMccByName(content!!, adapter?.getData()!!))
                    }
                }
                // Returning true consumes every editor action, the search action and all others
                // alike.
                return true
            }
        })
        // Uses the same empty-versus-filter rule as the keyboard search action.
        findViewById<TextView>(R.id.id_activity_search_btn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val content = findViewById<EditText>(R.id.id_activity_search_key_content)?.text?.toString()
                if (ValidateUtils.isEmpty2(content)) {
                    presenter?.loadMccList(fineClass)
                } else {
                    adapter?.setData(filterMccByName(content!!, adapter?.getData()!!))
                }
            }
        })
        findViewById<SmartRefreshLayout>(R.id.id_activity_mcc_list_smart_refresh_layout)?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                presenter?.loadMccList(fineClass)
            }
        })
    }

    override fun initPresenters() {
        // The presenter holds the view weakly, so a pending load does not keep this activity
        // alive.
        presenter = LifePresenter(this, WeakReference<LifeMccListView>(this))
        presenter?.loadMccList(fineClass)
        // Loading starts before the observer is added, so this relies on initViews having built the
        // adapter.
        lifecycle.addObserver(presenter!!)
    }

}

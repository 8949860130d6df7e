/*
 * Lists trade records page by page, with pull-to-refresh, load-more, a filter dialog and a monthly
 * total. initViews sets the current month and the adapter. initData requests the first page and
 * the month's sum. The listeners re-query using the shared pageIndex and filter fields. Results
 * return through showRecords and showTotal. Tapping a record opens TransactionDetailsActivity with
 * that record's serial.
 */
package com.ixvaza.unionpay.main.ui.activity

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.listener.OnItemClickListener
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.util.DateUtils
import com.ixvaza.unionpay.main.view.TradeRecordView
import com.ixvaza.unionpay.main.adapter.TradeRecordAdapter
import com.ixvaza.unionpay.main.presenter.HomePresenter
import com.ixvaza.unionpay.main.repository.bean.TradeRecord
import com.ixvaza.unionpay.main.ui.view.TradeFilterDialog
import com.ixvaza.unionpay.uikit.widget.TimePickerDialog
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Date

class TradeRecordActivity : BaseActivity(), OnItemClickListener<TradeRecord>, TradeRecordView {

    var presenter: HomePresenter? = null
        private set
    private var adapter: TradeRecordAdapter? = null
    /**
     * Zero-based page of the latest request. Load-more raises it, and a refresh or new filter
     * resets it to 0. showRecords rolls it back by one when a load-more returns nothing.
     */
    var pageIndex = 0
    /**
     * Null means no type filter; the filter dialog's selection of -1 maps to it.
     */
    var filterType: Int? = null
    var filterStart: String? = null
    var filterEnd: String? = null
    /**
     * Year and month in yyyy-MM form, sent to loadTradeSum. It is set in initViews; if initData
     * ran first, the first sum request would get null.
     */
    var month: String? = null
    var calendarDialog: TimePickerDialog? = null
        private set

    override fun onItemClick(view: View?, position: Int, data: TradeRecord?) {
        val intent = Intent(this, TransactionDetailsActivity::class.java)
        // Only "serial" is passed, so TransactionDetailsActivity reads "type" as its default of 0.
        // A null record gives a null serial.
        intent.putExtra("serial", data?.serial)
        startActivity(intent)
    }

    override fun showRecords(records: List<TradeRecord>?, noData: Boolean, refresh: Boolean) {
        // When refresh is true the records are ignored. With noData also true the list is cleared.
        // Otherwise the page is undone: for example, pageIndex 3 after a load-more drops back to
        // 2, so the next load-more asks for 3 again.
        if (refresh) {
            if (noData) {
                findViewById<SmartRefreshLayout>(R.id.id_activity_trade_record_smart_refresh_layout)?.finishRefresh()
                adapter?.setData(ArrayList())
            } else {
                --pageIndex
                findViewById<SmartRefreshLayout>(R.id.id_activity_trade_record_smart_refresh_layout)?.finishLoadMore()
            }
            return
        }
        // When refresh is false, noData chooses between replacing the list and appending to it,
        // and each branch ends its own refresh or load-more indicator.
        if (noData) {
            findViewById<SmartRefreshLayout>(R.id.id_activity_trade_record_smart_refresh_layout)?.finishRefresh()
            adapter?.setData(records)
        } else {
            findViewById<SmartRefreshLayout>(R.id.id_activity_trade_record_smart_refresh_layout)?.finishLoadMore()
            adapter?.addData(records)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_trade_record

    override fun initViews() {
        setCenterTitleText(R.string.text_trade_record)
        setLeftButtonIcon(R.drawable.icon_nav_back)
        setRightButtonText(getString(R.string.text_screen))
        month = DateUtils.formatDateWithPattern(Date(), "yyyy-MM")
        // Only the first two of the six flags are true, matching the only two non-empty labels, 年
        // and 月.
        calendarDialog = TimePickerDialog(this, booleanArrayOf(true, true, false, false, false, false), arrayOf("年", "月", "", "", "", ""))
        findViewById<TextView>(R.id.id_activity_trade_record_calendar)?.text = DateUtils.formatDateWithPattern(Date(), "yyyy年MM月")
        // Shows 0 until showTotal delivers the month's amount.
        findViewById<TextView>(R.id.id_activity_trade_record_total_collection)?.text = getString(R.string.text_total_collection, "0")
        adapter = TradeRecordAdapter(this)
        findViewById<RecyclerView>(R.id.id_activity_trade_record_recycler_view)?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.id_activity_trade_record_recycler_view)?.adapter = adapter
    }

    override fun initListeners() {
        findViewById<SmartRefreshLayout>(R.id.id_activity_trade_record_smart_refresh_layout)?.setOnLoadMoreListener {
            // The counter is raised before the request, so the request names the next page.
            ++pageIndex
            presenter?.loadTradeRecords(0, pageIndex, filterType, filterStart, filterEnd, false)
        }
        findViewById<SmartRefreshLayout>(R.id.id_activity_trade_record_smart_refresh_layout)?.setOnRefreshListener {
            pageIndex = 0
            presenter?.loadTradeRecords(0, pageIndex, filterType, filterStart, filterEnd, true)
        }
        setRightButtonListener(View.OnClickListener {
            TradeFilterDialog(this)
                    .setOnFilterSelectListener(object : TradeFilterDialog.OnFilterSelectListener {
                        override fun onFilterSelect(start: String?, end: String?, selection: Int) {
                            pageIndex = 0
                            filterStart = start
                            filterEnd = end
                            // The filters are kept in fields so later refresh and load-more
                            // requests reuse them, and paging restarts at 0.
                            filterType = if (selection == -1) null else selection
                            presenter?.loadTradeRecords(0, pageIndex, filterType, filterStart, filterEnd, true)
                        }
                    })
                    .show()
        })
        findViewById<TextView>(R.id.id_activity_trade_record_calendar)?.setOnClickListener {
            // Every tap installs a new listener that replaces the previous one. Picking a month
            // reloads only the total, not the record list.
            calendarDialog?.setOnTimeSelectListener(object : TimePickerDialog.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?, v: View?) {
                    month = DateUtils.formatDateWithPattern(date, "yyyy-MM")
                    findViewById<TextView>(R.id.id_activity_trade_record_calendar)?.text = DateUtils.formatDateWithPattern(date, "yyyy年MM月")
                    presenter?.loadTradeSum(month)
                }
            })
            calendarDialog?.show()
        }
    }

    override fun showTotal(totalAmount: String?) {
        findViewById<TextView>(R.id.id_activity_trade_record_total_collection)?.text = getString(R.string.text_total_collection, totalAmount)
    }

    override fun initData() {
        presenter = HomePresenter(this, WeakReference(this))
        presenter?.loadTradeRecords(0, pageIndex, filterType, filterStart, filterEnd, true)
        presenter?.loadTradeSum(month)
        lifecycle.addObserver(presenter!!)
    }
}

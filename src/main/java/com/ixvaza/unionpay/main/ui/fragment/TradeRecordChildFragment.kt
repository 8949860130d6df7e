/*
 * Shows a paged list of trade records with pull-to-refresh and load-more, plus a total collection
 * sum for a month picked from a year-and-month dialog. initData creates a HomePresenter that holds
 * this fragment through a weak reference, and the presenter answers through the TradeRecordView
 * callbacks showRecords and showTotal. The page counter is shared by the refresh and load-more
 * listeners and by showRecords, which rolls it back when a load-more fails. The month string feeds
 * only the sum query, while record queries take index, page, tradeType, merchantNo and terminalNo.
 */
package com.ixvaza.unionpay.main.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.listener.OnItemClickListener
import com.ixvaza.unionpay.component.common.base.BaseFragment
import com.ixvaza.unionpay.component.util.DateUtils
import com.ixvaza.unionpay.main.view.TradeRecordView
import com.ixvaza.unionpay.main.adapter.TradeRecordAdapter
import com.ixvaza.unionpay.main.presenter.HomePresenter
import com.ixvaza.unionpay.main.repository.bean.TradeRecord
import com.ixvaza.unionpay.main.ui.activity.TransactionDetailsActivity
import com.ixvaza.unionpay.uikit.widget.TimePickerDialog
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.Date

/**
 * 描述:交易记录
 */
class TradeRecordChildFragment : BaseFragment(), OnItemClickListener<TradeRecord>, TradeRecordView {


    /**
     * Stays null until initData runs, so the listeners' safe calls do nothing before then.
     */
    private var presenter: HomePresenter? = null
    private var adapter: TradeRecordAdapter? = null
    private var calendarDialog: TimePickerDialog? = null
    // Tab index from the arguments, also passed on as the detail "type"
    private var index: Int? = 0
    /**
     * Zero-based page of the record query; a refresh resets it to 0 and each load-more adds 1.
     */
    private var page = 0
    /**
     * Passed unchanged to every record query, together with merchantNo and terminalNo.
     */
    private var tradeType: Int? = null
    private var merchantNo: String? = null
    private var terminalNo: String? = null
    /**
     * Month of the sum query in yyyy-MM form, set to the current month in initViews and replaced
     * when a month is picked.
     */
    private var month: String? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_child_trade_record
    }


    override fun initViews(view: View) {
        adapter = TradeRecordAdapter(this)
        // Vertical, non-reversed list.
        this.view?.findViewById<RecyclerView>(R.id.id_fragment_trade_record_recycler_view )?.setLayoutManager(LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false))
        this.view?.findViewById<RecyclerView>(R.id.id_fragment_trade_record_recycler_view )?.setAdapter(adapter)
        month = DateUtils.formatDateWithPattern(Date(), "yyyy-MM")
        // Only the first two columns, year and month, are enabled, so a selection carries just a
        // year and a month.
        calendarDialog = TimePickerDialog(requireContext(), booleanArrayOf(true, true, false, false, false, false), arrayOf("年", "月", "", "", "", ""))
        this.view?.findViewById<TextView>(R.id.id_fragment_trade_record_calendar )?.setText(DateUtils.formatDateWithPattern(Date(), "yyyy年MM月"))
        // Shows 0 until loadTradeSum reports a value through showTotal.
        this.view?.findViewById<TextView>(R.id.id_fragment_trade_record_total_collection )?.setText(resources.getString(R.string.text_total_collection, "0"))
        // The refresh, load-more and calendar listeners are attached here, once the views exist.
        initListeners();
    }

    override fun initData() {
        // Presenter callbacks reach this fragment through the weak reference.
        presenter = HomePresenter(this, WeakReference<TradeRecordView>(this))
        // The first record load is sent as a refresh, so showRecords replaces the adapter data
        // instead of appending.
        presenter?.loadTradeRecords(index, page, tradeType, merchantNo, terminalNo, true)
        presenter?.loadTradeSum(month)
        // Registered after the two loads, so it gets this fragment's later lifecycle events.
        lifecycle.addObserver(presenter!!)
    }

    override fun showTotal(s: String?) {
        view?.findViewById<TextView>(R.id.id_fragment_trade_record_total_collection )?.setText(resources.getString(R.string.text_total_collection, s))
    }

    /**
     * On a failed refresh the list is emptied; on a failed load-more the page goes back by one, so
     * the next load-more asks for the same page again. For example, page 2 fails, page returns to
     * 1, and the next swipe requests 2 again.
     */
    override fun showRecords(list: List<TradeRecord>?, isRefresh: Boolean, isError: Boolean) {
        if (isError) {
            if (isRefresh) {
                view?.findViewById<SmartRefreshLayout>(R.id.id_fragment_trade_record_smart_refresh_layout )?.finishRefresh()
                adapter?.setData(ArrayList<TradeRecord>())
            } else {
                page--

                view?.findViewById<SmartRefreshLayout>(R.id.id_fragment_trade_record_smart_refresh_layout )?.finishLoadMore()

            }

            return
        }
        if (isRefresh) {
            view?.findViewById<SmartRefreshLayout>(R.id.id_fragment_trade_record_smart_refresh_layout )?.finishRefresh()
            // A successful refresh replaces the list, while a load-more appends to it.
            adapter?.setData(list)
        } else {

            view?.findViewById<SmartRefreshLayout>(R.id.id_fragment_trade_record_smart_refresh_layout )?.finishLoadMore()
            adapter?.addData(list)
        }
    }

    override fun onItemClick(view: View, position: Int, record: TradeRecord?) {
        val intent = Intent(requireContext(), TransactionDetailsActivity::class.java)
        intent.putExtra("serial", record?.serial)
        // The cast sends index through the Serializable overload of putExtra, which also accepts a
        // null Int.
        intent.putExtra("type", index as Serializable?)
        startActivity(intent)

    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Defaults to 0 when the key is missing, and is null when the fragment has no arguments
        // bundle.
        index = arguments?.getInt("index", 0)
    }

    /**
     * The next load-more requests this value plus one.
     */
    fun setPage(page: Int) {
        this.page = page
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun getPresenter(): HomePresenter? {
        return presenter
    }

    fun getCalendarDialog(): TimePickerDialog? {
        return calendarDialog
    }

    fun getIndex(): Int? {
        return index
    }

    fun getPage(): Int {
        return page
    }

    fun getTradeType(): Int? {
        return tradeType
    }

    fun getMerchantNo(): String? {
        return merchantNo
    }

    fun getTerminalNo(): String? {
        return terminalNo
    }

    fun getMonth(): String? {
        return month
    }

    /**
     * Only stores the value; the sum reloads in the calendar listener, not here.
     */
    fun setMonth(month: String?) {
        this.month = month
    }

    fun initListeners() {
        // The page is incremented before the request. If that load fails, showRecords
        // decrements it again.
        view?.findViewById<SmartRefreshLayout>(R.id.id_fragment_trade_record_smart_refresh_layout )?.setOnLoadMoreListener(com.scwang.smartrefresh.layout.listener.OnLoadMoreListener { refreshLayout -> page++; presenter?.loadTradeRecords(index, page, tradeType, merchantNo, terminalNo, false) })
        view?.findViewById<SmartRefreshLayout>(R.id.id_fragment_trade_record_smart_refresh_layout )?.setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener { refreshLayout ->
                page = 0
                presenter?.loadTradeRecords(index, page, tradeType, merchantNo, terminalNo, true)
            }
        )
        view?.findViewById<TextView>(R.id.id_fragment_trade_record_calendar )?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The listener is set again on each click, and each time it has the same effect.
                calendarDialog?.setOnTimeSelectListener(object : TimePickerDialog.OnTimeSelectListener {
                    override fun onTimeSelect(date: Date, v: View?) {
                        setMonth(DateUtils.formatDateWithPattern(date, "yyyy-MM"))
                        this@TradeRecordChildFragment.view?.findViewById<TextView>(R.id.id_fragment_trade_record_calendar )?.setText(DateUtils.formatDateWithPattern(date, "yyyy年MM月"))
                        // Only the monthly sum reloads; the record list is not fetched again for
                        // the new month.
                        presenter?.loadTradeSum(getMonth())
                    }
                })
                calendarDialog?.show()
            }
        })
    }

    companion object {



    }
}

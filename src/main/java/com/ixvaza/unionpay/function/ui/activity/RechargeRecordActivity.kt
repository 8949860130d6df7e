/*
 * Lists recharge records page by page, optionally limited to one month picked in a year-and-month
 * dialog. initData builds a HomePresenter with a weak reference to this activity and requests page
 * 0 for the current month. It then ties the presenter to the lifecycle. Pull-to-refresh, load-more
 * and the month picker all call loadRechargeRecords with the shared page and month fields. The
 * presenter reports back through showData, which replaces or appends rows. Tapping a row opens the
 * details screen and passes only that record's serial.
 */
package com.ixvaza.unionpay.function.ui.activity

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.listener.OnItemClickListener
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.util.DateUtils
import com.ixvaza.unionpay.main.view.RechargeRecordView
import com.ixvaza.unionpay.main.adapter.RechargeRecordAdapter
import com.ixvaza.unionpay.main.presenter.HomePresenter
import com.ixvaza.unionpay.main.repository.bean.RechargeRecord
import com.ixvaza.unionpay.uikit.widget.TimePickerDialog
import kotlinx.android.synthetic.main.activity_recharge_record.*
import java.lang.ref.WeakReference
import java.util.Date

class RechargeRecordActivity : BaseActivity(), OnItemClickListener<RechargeRecord>, RechargeRecordView {

    var presenter: HomePresenter? = null
    private var adapter: RechargeRecordAdapter? = null

    var page = 0
    /**
     * Month filter as four-digit year, dash, two-digit month. It is null until the user picks a
     * month, so the first loads send null.
     */
    var month: String? = null //查询日期

    private var calendarPicker: TimePickerDialog? = null

    /**
     * Both listeners reuse the current month, so paging and refreshing stay inside the chosen
     * month.
     */
    private fun refreshData() {
        id_activity_recharge_record_refresh_layout?.let {
            it.setOnLoadMoreListener {
                page += 1
                presenter?.loadRechargeRecords(page, month, false)
            }
            it.setOnRefreshListener {
                page = 0
                presenter?.loadRechargeRecords(page, month, true)
            }
        }
    }

    /**
     * Only the serial is passed on. The details screen loads its own data by that key, and a null
     * record sends a null serial.
     */
    override fun onItemClick(view: View?, i: Int, record: RechargeRecord?) {
        startActivity(Intent(this, RechargeRecordDetailsActivity::class.java).apply {
            putExtra("serial", record?.serial)
        })
    }

    /**
     * Same four-way split as a refresh/load-more pair. Errors either clear the list (refresh) or
     * keep it and roll the page back (load-more).
     */
    override fun showData(datas: MutableList<RechargeRecord>, isRefresh: Boolean, isError: Boolean) {
        if (isError) {
            if (isRefresh) {
                id_activity_recharge_record_refresh_layout?.let {
                    it.finishRefresh()
                }
                adapter?.setData(mutableListOf())
            } else {
                // Cancels the page += 1 in the load-more listener, so a retry requests the same
                // page again.
                page--
                id_activity_recharge_record_refresh_layout?.let {
                    it.finishLoadMore()
                }
            }
        } else {
            if (isRefresh) {
                id_activity_recharge_record_refresh_layout?.let {
                    it.finishRefresh()
                }
                adapter?.setData(datas)
            } else {
                id_activity_recharge_record_refresh_layout?.let {
                    it.finishLoadMore()
                }
                adapter?.addData(datas)
            }
        }
    }

    override fun getLayoutId(): Int  = R.layout.activity_recharge_record

    override fun initViews() {
        setCenterTitleText(R.string.recharge_record)
        setLeftButtonIcon(R.drawable.icon_nav_back)

        // year and month columns only
        calendarPicker = TimePickerDialog(this, booleanArrayOf(true, true, false, false, false, false),
                arrayOf("年", "月", "", "", "", ""))
        // The adapter receives this activity, which is also the OnItemClickListener for rows.
        adapter = RechargeRecordAdapter(this)
        id_activity_recharge_record_recycler_view?.let {
            it.layoutManager = LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        }
        id_activity_recharge_record_recycler_view?.let {
            it.adapter = adapter
        }
    }

    override fun initListeners() {
        refreshData()

        // The time-select listener is attached again on every tap, before the dialog is shown. The
        // last attached listener is the one that receives the choice.
        recharge_record_calendar_iv?.let {
            it.setOnClickListener {
                calendarPicker?.let {
                    it.setOnTimeSelectListener(object: TimePickerDialog.OnTimeSelectListener {
                        override fun onTimeSelect(date: Date?, v: View?) {
                            // The query value and the label below come from the same date, so the
                            // label always matches the filter in use.
                            month = DateUtils.formatDateWithPattern(date, "yyyy-MM")
                            // Choosing a new month starts again from the first page. isRefresh
                            // true then replaces the old month's rows instead of appending to
                            // them.
                            page = 0

                            recharge_record_calendar_tv?.let {
                                it.text = DateUtils.formatDateWithPattern(date, "yyyy年MM月")
                            }
                            presenter?.loadRechargeRecords(page, month, true)
                        }
                    })
                }
                calendarPicker?.let {
                    it.show()
                }
            }
        }
    }

    /**
     * month is still null here, so this first request carries no chosen month.
     */
    override fun initData() {
        presenter = HomePresenter(this, WeakReference<RechargeRecordView>(this))
        presenter?.loadRechargeRecords(page, month, true)
        lifecycle.addObserver(presenter!!)
    }
}

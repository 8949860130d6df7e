/*
 * Acts as the presenter for several screens: transaction and recharge records, their detail pages,
 * the message and problem lists, and the main page. Each constructor takes one screen, stores its
 * host activity, gets a HomeIModelImpl through ViewModelProviders scoped to that screen, and keeps
 * the one view type that screen implements. Every load method calls a HomeModel query, subscribes
 * to it and hands the result to the matching view. On failure most methods show a toast: the
 * server message when the error is a ResponseException, otherwise a generic request-failure
 * string.
 */
package com.ixvaza.unionpay.main.presenter

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.widget.Toast

import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.common.view.DetailedResultView
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.base.presenter.BasePresenter
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.function.ui.activity.ProblemActivity
import com.ixvaza.unionpay.function.ui.activity.RechargeRecordActivity
import com.ixvaza.unionpay.function.ui.activity.RechargeRecordDetailsActivity
import com.ixvaza.unionpay.kernel.network.ResponseException
import com.ixvaza.unionpay.main.view.MessageListView
import com.ixvaza.unionpay.main.view.RechargeRecordDetailsView
import com.ixvaza.unionpay.main.view.RechargeRecordView
import com.ixvaza.unionpay.main.view.TradeRecordView
import com.ixvaza.unionpay.main.view.MainView
import com.ixvaza.unionpay.main.model.HomeModel
import com.ixvaza.unionpay.main.model.impl.HomeIModelImpl
import com.ixvaza.unionpay.main.ui.MainActivity
import com.ixvaza.unionpay.main.ui.activity.MessagesActivity
import com.ixvaza.unionpay.main.ui.activity.TradeDetailedActivity
import com.ixvaza.unionpay.main.ui.activity.TradeRecordActivity
import com.ixvaza.unionpay.main.ui.activity.TransactionDetailsActivity
import com.ixvaza.unionpay.main.ui.fragment.TradeRecordChildFragment
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import com.ixvaza.unionpay.uikit.widget.dialog.LoadingDialog

import java.lang.ref.WeakReference

class HomePresenter : BasePresenter<Any> {

    /**
     * Every constructor sets this field. The load methods reach it with safe calls, so if it were
     * null they would skip the request without any error.
     */
    private var homeModel: HomeModel? = null
    /**
     * Used to look up the generic error string in the toasts, and as the owner of the loading
     * dialog in loadTransactionDetails.
     */
    private var activity: Activity? = null  //活动
    /**
     * Each instance has only one of the view fields below set, by the constructor for its screen.
     * A load method meant for another screen finds a null view, so only its error toasts appear.
     */
    private var tradeRecordView: TradeRecordView? = null  //交易记录视图
    private var rechargeRecordView: RechargeRecordView? = null  //充值记录视图
    /**
     * Shared by both transaction detail screens, TransactionDetailsActivity and
     * TradeDetailedActivity.
     */
    private var transactionDetailView: DetailedResultView? = null  //交易详情视图
    private var rechargeRecordDetailsView: RechargeRecordDetailsView? = null  //充值记录详细视图
    /**
     * Set both for MessagesActivity and for ProblemActivity, so loadMessages and
     * loadArchivedMessages report to either screen.
     */
    private var messageView: MessageListView? = null  //信息
    private var mainView: MainView? = null  //主视图

    /**
     * 交易记录
     */
    constructor(fragment: TradeRecordChildFragment, weakReference: WeakReference<TradeRecordView>) {
        // In every constructor the WeakReference is read only once, here at construction. If it
        // has already been cleared, the view field stays null and every result meant for that view
        // is dropped.
        this.activity = fragment.activity
        // The model is scoped to the fragment rather than its activity, so each
        // TradeRecordChildFragment gets its own HomeIModelImpl. The activity constructors scope
        // the model to the activity instead.
        this.homeModel = ViewModelProviders.of(fragment).get(HomeIModelImpl::class.java)
        this.tradeRecordView = weakReference.get()
    }

    /**
     * 交易记录
     */
    constructor(activity: TradeRecordActivity, weakReference: WeakReference<TradeRecordView>) {
        this.activity = activity
        this.homeModel = ViewModelProviders.of(activity).get(HomeIModelImpl::class.java)
        this.tradeRecordView = weakReference.get()
    }

    /**
     * 充值记录
     */
    constructor(activity: RechargeRecordActivity, weakReference: WeakReference<RechargeRecordView>) {
        this.activity = activity
        this.homeModel = ViewModelProviders.of(activity).get(HomeIModelImpl::class.java)
        this.rechargeRecordView = weakReference.get()
    }

    /**
     * 交易详情
     */
    constructor(activity: TransactionDetailsActivity, weakReference: WeakReference<DetailedResultView>) {
        this.activity = activity
        this.homeModel = ViewModelProviders.of(activity).get(HomeIModelImpl::class.java)
        this.transactionDetailView = weakReference.get()
    }

    /**
     * 交易详情
     */
    constructor(activity: TradeDetailedActivity, weakReference: WeakReference<DetailedResultView>) {
        this.activity = activity
        this.homeModel = ViewModelProviders.of(activity).get(HomeIModelImpl::class.java)
        this.transactionDetailView = weakReference.get()
    }

    /**
     * 充值记录详情
     */
    constructor(activity: RechargeRecordDetailsActivity, weakReference: WeakReference<RechargeRecordDetailsView>) {
        this.activity = activity
        this.homeModel = ViewModelProviders.of(activity).get(HomeIModelImpl::class.java)
        this.rechargeRecordDetailsView = weakReference.get()
    }

    /**
     * 消息
     */
    constructor(activity: MessagesActivity, weakReference: WeakReference<MessageListView>) {
        this.activity = activity
        this.homeModel = ViewModelProviders.of(activity).get(HomeIModelImpl::class.java)
        this.messageView = weakReference.get()
    }

    /**
     * 问题
     */
    constructor(activity: ProblemActivity, weakReference: WeakReference<MessageListView>) {
        this.activity = activity
        this.homeModel = ViewModelProviders.of(activity).get(HomeIModelImpl::class.java)
        this.messageView = weakReference.get()
    }

    /**
     * 主页面
     */
    constructor(activity: MainActivity, weakReference: WeakReference<MainView>) {
        this.activity = activity
        this.homeModel = ViewModelProviders.of(activity).get(HomeIModelImpl::class.java)
        this.mainView = weakReference.get()
    }

    /**
     * Requests one page of messages, passing 1 as the model's second argument;
     * loadArchivedMessages differs only by passing 3. The view gets the list, the refresh flag,
     * and a third flag computed by ValidateUtils.isEmpty2 on that same list.
     */
    fun loadMessages(page: Int, refresh: Boolean) {
        this.homeModel?.getMessages(page, 1)
                ?.subscribe(
                        {
                            this.messageView?.showData(it.getDataList, refresh, ValidateUtils.isEmpty2(it.getDataList))
                        },
                        {
                            // On failure the view is still called, with an empty ArrayList, the
                            // same refresh flag and true as the third argument, before the toast
                            // is shown.
                            this.messageView?.showData(ArrayList(), refresh, true)
                            // A ResponseException carries the server's result, so its msg is
                            // shown. Any other error gets the request-failure string, which is
                            // looked up through activity.
                            if (it is ResponseException) {
                                ToastUtils.makeText(AppContext.getContext(), it.baseResult.msg, Toast.LENGTH_LONG).show()
                            } else
                                ToastUtils.makeText(AppContext.getContext(), activity?.getString(R.string.text_please_request_failure), Toast.LENGTH_LONG).show()
                        }
                )
    }

    /**
     * All filter and paging arguments are nullable and go to getTradeRecords unchanged. The result
     * reaches showRecords with the same success and failure handling as loadMessages.
     */
    fun loadTradeRecords(filterType: Int?, pageIndex: Int?, pageSize: Int?, filterStart: String?, filterEnd: String?, refresh: Boolean) {
        this.homeModel?.getTradeRecords(filterType, pageIndex, pageSize, filterStart, filterEnd)
                ?.subscribe(
                        {
                            this.tradeRecordView?.showRecords(it.getDataList, refresh, ValidateUtils.isEmpty2(it.getDataList))
                        },
                        {
                            this.tradeRecordView?.showRecords(ArrayList(), refresh, true)
                            if (it is ResponseException) {
                                ToastUtils.makeText(AppContext.getContext(), it.baseResult.msg, Toast.LENGTH_LONG).show()
                            } else
                                ToastUtils.makeText(AppContext.getContext(), activity?.getString(R.string.text_please_request_failure), Toast.LENGTH_LONG).show()
                        })
    }

    /**
     * Loads a page of recharge records for the given month and sends them to rechargeRecordView,
     * with the same empty-list-on-error handling.
     */
    fun loadRechargeRecords(pageIndex: Int?, month: String?, refresh: Boolean) {
        this.homeModel?.getRechargeRecords(pageIndex, month)
                ?.subscribe(
                        {
                            this.rechargeRecordView?.showData(it.getDataList, refresh, ValidateUtils.isEmpty2(it.getDataList))
                        },
                        {
                            this.rechargeRecordView?.showData(ArrayList(), refresh, true)
                            if (it is ResponseException) {
                                ToastUtils.makeText(AppContext.getContext(), it.baseResult.msg, Toast.LENGTH_LONG).show()
                            } else
                                ToastUtils.makeText(AppContext.getContext(), activity?.getString(R.string.text_please_request_failure), Toast.LENGTH_LONG).show()
                        }
                )
    }


    fun loadTransactionDetails(type: Int?, orderNo: String?) {
        // The dialog is shown before the request and dismissed first in both callbacks. Any new
        // callback branch must dismiss it too, or the dialog stays on screen.
        LoadingDialog.show(this.activity)
        this.homeModel?.getTradeDetails(type, orderNo)
                ?.subscribe(
                        {
                            LoadingDialog.dismiss(this.activity)
                            this.transactionDetailView?.showResult(it)
                        },
                        {
                            LoadingDialog.dismiss(this.activity)
                            // In this method the generic failure text is passed as a resource id,
                            // not resolved through activity as in the other methods.
                            if (it is ResponseException) {
                                ToastUtils.makeText(AppContext.getContext(), it.baseResult.msg, Toast.LENGTH_LONG).show()
                            } else
                                ToastUtils.makeText(AppContext.getContext(), R.string.text_please_request_failure, Toast.LENGTH_LONG).show()
                        }
                )
    }


    /**
     * Fetches a month's total and passes sumMoney to the trade record view; a null response
     * reaches showTotal as null. On failure only a toast is shown and the view is not called.
     */
    fun loadTradeSum(month: String?) {
        this.homeModel?.getTradeRecord(month)
                ?.subscribe(
                        {
                            this.tradeRecordView?.showTotal(it?.sumMoney)
                        },
                        {
                            if (it is ResponseException) {
                                ToastUtils.makeText(AppContext.getContext(), it.baseResult.msg, Toast.LENGTH_LONG).show()
                            } else
                                ToastUtils.makeText(AppContext.getContext(), activity?.getString(R.string.text_please_request_failure), Toast.LENGTH_LONG).show()
                        }
                )
    }

    /**
     * Same flow as loadMessages, except that it passes 3 as the model's second argument.
     */
    fun loadArchivedMessages(page: Int, refresh: Boolean) {
        this.homeModel?.getMessages(page, 3)
                ?.subscribe(
                        {
                            this.messageView?.showData(it.getDataList, refresh, ValidateUtils.isEmpty2(it.getDataList))
                        },
                        {
                            this.messageView?.showData(ArrayList(), refresh, true)
                            if (it is ResponseException) {
                                ToastUtils.makeText(AppContext.getContext(), it.baseResult.msg, Toast.LENGTH_LONG).show()
                            } else
                                ToastUtils.makeText(AppContext.getContext(), activity?.getString(R.string.text_please_request_failure), Toast.LENGTH_LONG).show()
                        }
                )
    }

    /**
     * On failure only a toast is shown; rechargeRecordDetailsView is not told that the request
     * failed.
     */
    fun loadRechargeRecordDetails(recordId: String?) {
        this.homeModel?.getRechargeRecordDetails(recordId)
                ?.subscribe(
                        {
                            this.rechargeRecordDetailsView?.showDetails(it)
                        },
                        {
                            if (it is ResponseException) {
                                ToastUtils.makeText(AppContext.getContext(), it.baseResult.msg, Toast.LENGTH_LONG).show()
                            } else
                                ToastUtils.makeText(AppContext.getContext(), activity?.getString(R.string.text_please_request_failure), Toast.LENGTH_LONG).show()
                        }
                )
    }

    /**
     * Serves the main page. A null result is ignored, and any error calls onUpdateInfoFailed with
     * no toast.
     */
    fun loadUpdateInfo() {
        this.homeModel?.getUpdateInfo()
                ?.subscribe(
                        {
                            // return@subscribe exits only this lambda, so a null response skips
                            // showUpdateInfo without raising an error.
                            if (it == null) return@subscribe
                            this.mainView?.showUpdateInfo(it)
                        },
                        {
                            this.mainView?.onUpdateInfoFailed()
                        }
                )
    }


}

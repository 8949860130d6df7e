package com.ixvaza.unionpay.main.presenter

import com.ixvaza.unionpay.component.common.base.presenter.BasePresenter
import com.ixvaza.unionpay.function.ui.activity.ProblemActivity
import com.ixvaza.unionpay.function.ui.activity.RechargeRecordActivity
import com.ixvaza.unionpay.function.ui.activity.RechargeRecordDetailsActivity
import com.ixvaza.unionpay.kernel.network.ApiClient
import com.ixvaza.unionpay.main.repository.bean.RechargeRecordDetails
import com.ixvaza.unionpay.main.repository.bean.request.MessagesRequest
import com.ixvaza.unionpay.main.repository.bean.request.RechargeRecordDetailsRequest
import com.ixvaza.unionpay.main.repository.bean.request.RechargeRecordRequest
import com.ixvaza.unionpay.main.repository.bean.response.MessagesResult
import com.ixvaza.unionpay.main.repository.bean.response.RechargeRecordResult
import com.ixvaza.unionpay.main.view.MessageListView
import com.ixvaza.unionpay.main.view.RechargeRecordDetailsView
import com.ixvaza.unionpay.main.view.RechargeRecordView
import java.lang.ref.WeakReference

/** TEMPORARY copy (WM owns; the tree's HomePresenter.kt stays excluded): the calls of the function screens. */
class HomePresenter : BasePresenter<Any> {
    private var rechargeRecordView: RechargeRecordView? = null
    private var rechargeRecordDetailsView: RechargeRecordDetailsView? = null
    private var messageView: MessageListView? = null

    constructor(activity: RechargeRecordActivity, weakReference: WeakReference<RechargeRecordView>) {
        rechargeRecordView = weakReference.get()
    }

    constructor(activity: RechargeRecordDetailsActivity, weakReference: WeakReference<RechargeRecordDetailsView>) {
        rechargeRecordDetailsView = weakReference.get()
    }

    constructor(activity: ProblemActivity, weakReference: WeakReference<MessageListView>) {
        messageView = weakReference.get()
    }

    fun loadRechargeRecords(pageIndex: Int?, month: String?, refresh: Boolean) {
        ApiClient.postJson("/recharge/getRechargeRecords.do", RechargeRecordRequest(pageIndex, month), RechargeRecordResult::class.java)
                .subscribe({ rechargeRecordView?.showData(it.getDataList, refresh, it.getDataList.isEmpty()) },
                        { rechargeRecordView?.showData(ArrayList(), refresh, true) })
    }

    fun loadRechargeRecordDetails(recordId: String?) {
        ApiClient.postJson("/recharge/getRechargeRecordDetails.do", RechargeRecordDetailsRequest(recordId), RechargeRecordDetails::class.java)
                .subscribe({ rechargeRecordDetailsView?.showDetails(it) }, {})
    }

    fun loadArchivedMessages(page: Int, refresh: Boolean) {
        ApiClient.postJson("/home/getMessages.do", MessagesRequest(page, 3), MessagesResult::class.java)
                .subscribe({ messageView?.showData(it.getDataList, refresh, it.getDataList.isEmpty()) },
                        { messageView?.showData(ArrayList(), refresh, true) })
    }
}

/*
 * Loads merchant category data for two screens. loadMccTypes fetches the top-level classes for the
 * type screen, and loadMccList fetches the categories of one fine class for the list screen. Each
 * constructor fills only its own screen's weak view reference, so calling the other screen's load
 * method reaches no view. On failure a toast is shown and the view receives null.
 */
package com.ixvaza.unionpay.mine.presenter

import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.base.presenter.BasePresenter
import com.ixvaza.unionpay.kernel.network.ApiClient
import com.ixvaza.unionpay.kernel.network.ResponseException
import com.ixvaza.unionpay.mine.repository.bean.request.LifeListRequest
import com.ixvaza.unionpay.mine.repository.bean.response.LifeMccListResult
import com.ixvaza.unionpay.mine.repository.bean.response.LifeMccTypeResult
import com.ixvaza.unionpay.mine.ui.activity.LifeMccListActivity
import com.ixvaza.unionpay.mine.ui.activity.LifeMccTypeActivity
import com.ixvaza.unionpay.mine.view.LifeMccListView
import com.ixvaza.unionpay.mine.view.LifeMccTypeView
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import java.lang.ref.WeakReference

/** The merchant categories: the classes, then the categories of one class. A failure gives null. */
class LifePresenter : BasePresenter<Any> {

    private var listView: WeakReference<LifeMccListView>? = null
    private var typeView: WeakReference<LifeMccTypeView>? = null

    constructor(activity: LifeMccListActivity, view: WeakReference<LifeMccListView>) {
        listView = view
    }

    constructor(activity: LifeMccTypeActivity, view: WeakReference<LifeMccTypeView>) {
        typeView = view
    }

    fun loadMccTypes() {
        ApiClient.requestJson("/life/getMccTypes.do", LifeMccTypeResult::class.java).subscribe({
            // A reply whose mccMainList is null also reaches the view as null, the same as a
            // failure.
            typeView?.get()?.onListLoaded(it?.mccMainList)
        }, {
            fail(it)
            typeView?.get()?.onListLoaded(null)
        })
    }

    fun loadMccList(fineClass: String?) {
        ApiClient.postJson("/life/getMccList.do", LifeListRequest(fineClass), LifeMccListResult::class.java).subscribe({
            listView?.get()?.onListLoaded(it?.mccList)
        }, {
            fail(it)
            listView?.get()?.onListLoaded(null)
        })
    }

    /**
     * For a ResponseException, the server's msg is shown; any other error shows the generic
     * failure string.
     */
    private fun fail(error: Throwable) {
        val context = AppContext.getContext()
        ToastUtils.showToast(context, if (error is ResponseException) error.baseResult.msg
            else context.getString(R.string.text_please_request_failure))
    }
}

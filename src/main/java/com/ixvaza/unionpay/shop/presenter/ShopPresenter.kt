package com.ixvaza.unionpay.shop.presenter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.google.gson.JsonObject
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.base.presenter.BasePresenter
import com.ixvaza.unionpay.kernel.network.ApiClient
import com.ixvaza.unionpay.kernel.network.ResponseException
import com.ixvaza.unionpay.shop.view.ShopView
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import rx.Observable
import java.lang.ref.WeakReference

/**
 * The winning-lottery page: it opens once the merchant has a payout card; picking a card in the
 * card list makes it the payout card.
 */
class ShopPresenter : BasePresenter<Any> {

    private val view: WeakReference<ShopView>

    /**
     * Both constructors keep only the weak view, not the fragment or activity.
     */
    constructor(fragment: Fragment, view: WeakReference<ShopView>) {
        this.view = view
    }

    constructor(activity: FragmentActivity, view: WeakReference<ShopView>) {
        this.view = view
    }

    fun loadWinningLottery() {
        open(ApiClient.requestJson("/shop/getLotteryUrl.do", JsonObject::class.java))
    }

    fun selectCard(id: String?) {
        open(ApiClient.postJson("/shop/selectCard.do", mapOf("id" to id), JsonObject::class.java))
    }

    /** The reply holds the page's url, or none while no payout card is bound. */
    private fun open(request: Observable<JsonObject>) {
        request.subscribe({
            val url = it?.get("url")
            // A missing url and a JSON null url both show the bind-card dialog.
            if (url == null || url.isJsonNull) view.get()?.showBindCardDialog()
            else view.get()?.openLotteryUrl(url.asString)
        }, {
            // Application context, so the toast still shows after the view is gone.
            val context = AppContext.getContext()
            ToastUtils.showToast(context, if (it is ResponseException) it.baseResult.msg
                else context.getString(R.string.text_please_request_failure))
        })
    }
}

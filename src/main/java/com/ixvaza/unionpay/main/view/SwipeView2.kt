package com.ixvaza.unionpay.main.view

import com.ixvaza.unionpay.kernel.data.romte.SwipeCardInfo
import com.ixvaza.unionpay.main.repository.bean.request.PayRequest
import com.ixvaza.unionpay.main.repository.bean.response.SignResult

/**
 * 刷卡和签到界面: the presenter's steps of a card payment.
 */
interface SwipeView2 {
    fun onSwipeStart()

    /**
     * posno may be null, and the implementer must cope without it.
     */
    fun onSignRequired(posno: String?)

    fun onWorkKeyImported()

    /**
     * Carries no cause of the failure.
     */
    fun onSwipeFailed()

    fun onCardRead(cardInfo: SwipeCardInfo)

    /**
     * workKey may be null. signDialog never is.
     */
    fun showSignDialog(signDialog: SignResult.SignDialog, workKey: String?)

    /** The reader answers on RxBus "af_import_work_key". */
    fun importWorkKey(workKey: String?)

    /** The reader answers on RxBus "af_get_mac". */
    fun calculateMac(hexMacSource: String)

    fun onPayRequestReady(request: PayRequest)
}

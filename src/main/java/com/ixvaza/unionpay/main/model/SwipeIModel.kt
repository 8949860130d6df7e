/*
 * Card payment, sign-in and QR collection as rx Observables. pay takes an optional file and
 * offline and print flags, and answers with the bare envelope.
 */
package com.ixvaza.unionpay.main.model

import com.ixvaza.unionpay.kernel.data.romte.BaseResult
import com.ixvaza.unionpay.main.repository.bean.response.CodePayResult
import com.ixvaza.unionpay.main.repository.bean.response.SignResult
import com.ixvaza.unionpay.main.repository.bean.request.PayRequest
import rx.Observable
import java.io.File

/**
 * 刷卡、签到和二维码收款
 */
interface SwipeIModel {
    fun pay(request: PayRequest?, file: File?, isOffLine: Boolean?, isPrint: Boolean?): Observable<BaseResult>

    fun sign(posNo: String): Observable<SignResult>

    /**
     * bttype is the only required value; the bank card and the amount are nullable strings.
     */
    fun codePay(bankcardId: String?, amount: String?, bttype: String): Observable<CodePayResult>

    /**
     * Like codePay, with an orderNo passed as well.
     */
    fun codePayWithOrder(bankcardId: String?, orderNo: String?, amount: String?, bttype: String): Observable<CodePayResult>
}

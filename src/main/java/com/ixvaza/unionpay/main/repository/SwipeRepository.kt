/*
 * Card payment, sign-in and QR collection calls as rx Observables. sign and codePay take request
 * objects, where SwipeIModel takes a posNo and loose values.
 */
package com.ixvaza.unionpay.main.repository

import com.ixvaza.unionpay.kernel.data.romte.BaseResult
import com.ixvaza.unionpay.main.repository.bean.request.CodePayRequest
import com.ixvaza.unionpay.main.repository.bean.request.PayRequest
import com.ixvaza.unionpay.main.repository.bean.request.SignRequest
import com.ixvaza.unionpay.main.repository.bean.response.CodePayResult
import com.ixvaza.unionpay.main.repository.bean.response.SignResult
import rx.Observable
import java.io.File

interface SwipeRepository {
    /**
     * The request and file are nullable, as are the offline and print flags.
     */
    fun pay(request: PayRequest?, file: File?, isOffLine: Boolean?, isPrint: Boolean?): Observable<BaseResult>

    fun sign(request: SignRequest): Observable<SignResult>

    /**
     * A single entry point; any order number travels inside the CodePayRequest.
     */
    fun codePay(request: CodePayRequest): Observable<CodePayResult>
}

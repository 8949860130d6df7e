package com.ixvaza.unionpay.main.repository.impl

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixvaza.unionpay.kernel.data.romte.BaseResult
import com.ixvaza.unionpay.kernel.network.ApiClient
import com.ixvaza.unionpay.main.repository.SwipeRepository
import com.ixvaza.unionpay.main.repository.bean.request.CodePayRequest
import com.ixvaza.unionpay.main.repository.bean.request.PayRequest
import com.ixvaza.unionpay.main.repository.bean.request.SignRequest
import com.ixvaza.unionpay.main.repository.bean.response.CodePayResult
import com.ixvaza.unionpay.main.repository.bean.response.SignResult
import rx.Observable
import java.io.File

class SwipeRepositoryImpl : SwipeRepository {

    /**
     * The request goes as JSON with the signature PNG in Base64 ("signature") and the two flags
     * (buy a membership, phone recharge).
     */
    override fun pay(request: PayRequest?, file: File?, isOffLine: Boolean?, isPrint: Boolean?): Observable<BaseResult> {
        val body = Gson().toJsonTree(request ?: Any()).asJsonObject
        if (file != null && file.exists()) body.addProperty("signature", Base64.encodeToString(file.readBytes(), Base64.NO_WRAP))
        body.addProperty("isBuyMember", isOffLine == true)
        body.addProperty("isPhoneRecharge", isPrint == true)
        return ApiClient.postJson("/swipe/pay.do", body, BaseResult::class.java)
    }

    override fun sign(request: SignRequest): Observable<SignResult> =
            ApiClient.postJson("/swipe/sign.do", request, SignResult::class.java)

    override fun codePay(request: CodePayRequest): Observable<CodePayResult> =
            ApiClient.postJson("/swipe/codePay.do", request, CodePayResult::class.java)
}

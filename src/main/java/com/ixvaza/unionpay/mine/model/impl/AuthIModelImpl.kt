/*
 * Implements the authentication calls by posting JSON through ApiClient.postJson and parsing each
 * reply into the given result class. Calls that carry photos build their body with withFiles,
 * which merges the request bean's fields with a base64 "files" array. The other calls send a
 * request bean, a map or an empty object. It is an AndroidViewModel but keeps no state between
 * calls, so each request stands alone.
 */
package com.ixvaza.unionpay.mine.model.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixvaza.unionpay.kernel.data.romte.BaseResult
import com.ixvaza.unionpay.kernel.network.ApiClient
import com.ixvaza.unionpay.mine.model.AuthModel
import com.ixvaza.unionpay.mine.repository.bean.request.AuthCardRequest
import com.ixvaza.unionpay.mine.repository.bean.request.AuthRealRequest
import com.ixvaza.unionpay.mine.repository.bean.request.AuthShopRequest
import com.ixvaza.unionpay.mine.repository.bean.request.BindSettlementaCardRequest
import com.ixvaza.unionpay.mine.repository.bean.request.CardBinRequest
import com.ixvaza.unionpay.mine.repository.bean.response.AuthShopResult
import com.ixvaza.unionpay.mine.repository.bean.response.BankCardOCRResult
import com.ixvaza.unionpay.mine.repository.bean.response.CardBinResult
import com.ixvaza.unionpay.mine.repository.bean.response.IdCardOCRResult
import rx.Observable
import java.io.File

/**
 * Auth calls go straight to the server. Photos travel in the JSON body as a "files" array of
 * base64 strings, in the order given.
 */
class AuthIModelImpl(application: Application) : AndroidViewModel(application), AuthModel {

    /**
     * Gson turns the bean into a JSON tree, and the array is added beside its fields; a null
     * request yields a body that holds only "files". JsonObject.add replaces an existing key, so a
     * bean field named "files" would be overwritten by the array.
     */
    private fun withFiles(request: Any?, files: List<File>): JsonObject {
        val body = if (request == null) JsonObject() else Gson().toJsonTree(request).asJsonObject
        val array = JsonArray()
        // Each file is read whole into memory and encoded with NO_WRAP, so there are no line
        // breaks inside the strings; two photos give a two-element array in the given order. An
        // unreadable file throws here, while the body is being built, before any Observable is
        // returned.
        files.forEach { array.add(Base64.encodeToString(it.readBytes(), Base64.NO_WRAP)) }
        body.add("files", array)
        return body
    }

    override fun uploadFile(file: File): Observable<BaseResult> =
            ApiClient.postJson("/auth/uploadFace.do", withFiles(null, listOf(file)), BaseResult::class.java)

    override fun recognizeIdCard(file: File): Observable<IdCardOCRResult> =
            ApiClient.postJson("/auth/idCardOcr.do", withFiles(null, listOf(file)), IdCardOCRResult::class.java)

    override fun queryCardBin(cardNum: String?): Observable<CardBinResult> =
            ApiClient.postJson("/auth/queryCardBin.do", CardBinRequest(cardNum), CardBinResult::class.java)

    /**
     * The body is {"phone": phone, "type": smsType}, with smsType passed through unchanged.
     */
    override fun sendSms(phone: String, smsType: Int): Observable<BaseResult> =
            ApiClient.postJson("/auth/sendSms.do", mapOf("phone" to phone, "type" to smsType), BaseResult::class.java)

    override fun submitShopAuth(merName: String?, merAddress: String?, authType: Int, merCode: String?, merArea: String?,
                                indCategory: String?, indMcc: String?, files: List<File>): Observable<AuthShopResult> =
            ApiClient.postJson("/auth/authShop.do",
                    withFiles(AuthShopRequest(merName, merAddress, authType, merCode, merArea, indCategory, indMcc), files),
                    AuthShopResult::class.java)

    override fun submitMerchantInfo(legalName: String?, legalCerno: String?, authType: Int, merModify: String?,
                                    legalDate: String?, files: List<File>): Observable<BaseResult> =
            ApiClient.postJson("/auth/authReal.do",
                    withFiles(AuthRealRequest(legalName, legalCerno, authType, merModify, legalDate), files),
                    BaseResult::class.java)

    override fun uploadSettlementInfo(screenNum: String?, bankHeadname: String?, bankName: String?, authType: Int,
                                      merModify: String?, file: File): Observable<BaseResult> =
            ApiClient.postJson("/auth/bindSettlementCard.do",
                    withFiles(BindSettlementaCardRequest(screenNum, bankHeadname, bankName, authType, merModify), listOf(file)),
                    BaseResult::class.java)

    override fun verifyIdentity(name: String, idcard: String, cardNum: String, phone: String): Observable<BaseResult> =
            ApiClient.postJson("/auth/verifyIdentity.do", AuthCardRequest(name, idcard, cardNum, phone), BaseResult::class.java)

    /**
     * Reuses AuthCardRequest with the fifth argument, smsCode, which verifyIdentity leaves out.
     */
    override fun bindSettlementCard(name: String, idcard: String, cardNum: String, phone: String, smsCode: String?): Observable<BaseResult> =
            ApiClient.postJson("/auth/bindCreditCard.do", AuthCardRequest(name, idcard, cardNum, phone, smsCode), BaseResult::class.java)

    override fun recognizeBankCard(file: File): Observable<BankCardOCRResult> =
            ApiClient.postJson("/auth/bankCardOcr.do", withFiles(null, listOf(file)), BankCardOCRResult::class.java)

    override fun submitManualReview(): Observable<BaseResult> =
            ApiClient.postJson("/auth/manualReview.do", JsonObject(), BaseResult::class.java)
}

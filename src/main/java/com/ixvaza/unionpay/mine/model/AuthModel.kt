/*
 * Contract for the merchant authentication requests: photo recognition, card BIN lookup, SMS code,
 * and submitting each verification step. Each method returns an RxJava 1 Observable of the parsed
 * reply, which the caller subscribes to in order to get the result.
 */
package com.ixvaza.unionpay.mine.model

import com.ixvaza.unionpay.kernel.data.romte.BaseResult
import com.ixvaza.unionpay.mine.repository.bean.response.AuthShopResult
import com.ixvaza.unionpay.mine.repository.bean.response.BankCardOCRResult
import com.ixvaza.unionpay.mine.repository.bean.response.CardBinResult
import com.ixvaza.unionpay.mine.repository.bean.response.IdCardOCRResult
import rx.Observable
import java.io.File

/**
 * The authentication calls: photo recognition, card BIN, SMS code and the submit of each step.
 */
interface AuthModel {
    fun uploadFile(file: File): Observable<BaseResult>
    fun recognizeIdCard(file: File): Observable<IdCardOCRResult>
    fun queryCardBin(cardNum: String?): Observable<CardBinResult>
    fun sendSms(phone: String, smsType: Int): Observable<BaseResult>
    /**
     * The shop step sends the name, address, code, area and industry fields together with that
     * step's photos.
     */
    fun submitShopAuth(merName: String?, merAddress: String?, authType: Int, merCode: String?, merArea: String?,
                       indCategory: String?, indMcc: String?, files: List<File>): Observable<AuthShopResult>
    fun submitMerchantInfo(legalName: String?, legalCerno: String?, authType: Int, merModify: String?,
                           legalDate: String?, files: List<File>): Observable<BaseResult>
    fun uploadSettlementInfo(screenNum: String?, bankHeadname: String?, bankName: String?, authType: Int,
                             merModify: String?, file: File): Observable<BaseResult>
    /**
     * Checks the name, ID number, card number and phone as one set.
     */
    fun verifyIdentity(name: String, idcard: String, cardNum: String, phone: String): Observable<BaseResult>
    /**
     * Sends the same four fields as verifyIdentity, plus the SMS code obtained through sendSms.
     */
    fun bindSettlementCard(name: String, idcard: String, cardNum: String, phone: String, smsCode: String?): Observable<BaseResult>
    fun recognizeBankCard(file: File): Observable<BankCardOCRResult>
    /**
     * Sends no fields of its own.
     */
    fun submitManualReview(): Observable<BaseResult>
}

/*
 * ViewModel for card-swipe and QR payments that builds requests and forwards them to a
 * SwipeRepositoryImpl owned by each instance. pay passes its arguments straight through, while
 * sign and the two QR methods fill request beans first.
 */
package com.ixvaza.unionpay.main.model.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import com.ixvaza.unionpay.kernel.data.romte.BaseResult
import com.ixvaza.unionpay.main.model.SwipeIModel
import com.ixvaza.unionpay.main.repository.SwipeRepository
import com.ixvaza.unionpay.main.repository.impl.SwipeRepositoryImpl
import com.ixvaza.unionpay.main.repository.bean.request.CodePayRequest
import com.ixvaza.unionpay.main.repository.bean.request.PayRequest
import com.ixvaza.unionpay.main.repository.bean.request.SignRequest
import com.ixvaza.unionpay.main.repository.bean.response.CodePayResult
import com.ixvaza.unionpay.main.repository.bean.response.SignResult
import rx.Observable
import java.io.File

class SwipeIModelImpl(application: Application) : AndroidViewModel(application), SwipeIModel {
    private val repository:SwipeRepository = SwipeRepositoryImpl()

    override fun pay(request: PayRequest?, file: File?, isOffLine: Boolean?, isPrint: Boolean?): Observable<BaseResult> {
        // The file and the offline and print flags go to the repository unchanged, along with the
        // request.
        return repository.pay(request,file,isOffLine,isPrint)
    }

    override fun sign(posNo : String) : Observable<SignResult> {
        val request = SignRequest()
        // SignRequest is created empty, and only posNo is set before it goes to the repository.
        request.posNo = posNo
        return repository.sign(request)
    }

    /**
     * 扫二维码支付
     */
    override fun codePay(bankcardId: String?, amount: String?, bttype: String): Observable<CodePayResult>
        = repository.codePay(CodePayRequest(bankcardId,amount,"",bttype,1))

    /**
     * 扫二维码支付（带订单号的）
     */
    override fun codePayWithOrder(bankcardId: String?, orderNo: String?, amount: String?, bttype: String): Observable<CodePayResult> {
        // Differs from codePay only in passing orderNo where codePay passes an empty string, and 3
        // instead of 1 as the last CodePayRequest argument.
        return repository.codePay(CodePayRequest(bankcardId,amount,orderNo,bttype,3))
    }
}

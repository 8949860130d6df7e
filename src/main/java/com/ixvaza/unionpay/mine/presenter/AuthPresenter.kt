/*
 * Drives the identity, card, merchant and SMS verification screens: each screen builds its own
 * AuthPresenter, calls one of its request methods, and gets the outcome back through a view
 * callback or a toast. Each constructor takes one specific activity and a subset of view
 * callbacks, and leaves the other view fields null, so a callback meant for another screen is
 * skipped through the safe calls. Each network method shows LoadingDialog, subscribes to the
 * matching AuthModel call, and dismisses the dialog in both the success and the error branch
 * before handling the result. A ResponseException error yields the server message, and any other
 * error yields a generic failure string. The inner Countdown timer reads the shared smsView field:
 * sendSms starts it on success, and cancelCountdown stops it and drops it.
 */
package com.ixvaza.unionpay.mine.presenter

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.ViewModelProviders
import android.os.CountDownTimer
import android.widget.Toast
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.base.presenter.BasePresenter
import com.ixvaza.unionpay.kernel.data.romte.BaseResult
import com.ixvaza.unionpay.kernel.network.ResponseException
import com.ixvaza.unionpay.mine.model.AuthModel
import com.ixvaza.unionpay.mine.model.impl.AuthIModelImpl
import com.ixvaza.unionpay.mine.repository.bean.UploadUserPhoto
import com.ixvaza.unionpay.mine.repository.bean.response.AuthShopResult
import com.ixvaza.unionpay.mine.repository.bean.response.BankCardOCRResult
import com.ixvaza.unionpay.mine.repository.bean.response.CardBinResult
import com.ixvaza.unionpay.mine.repository.bean.response.IdCardOCRResult
import com.ixvaza.unionpay.mine.ui.activity.AddSettlementCardActivity
import com.ixvaza.unionpay.mine.ui.activity.auth.AuthCreditCardActivity
import com.ixvaza.unionpay.mine.ui.activity.auth.AuthFaceActivity
import com.ixvaza.unionpay.mine.ui.activity.auth.AuthLiftingActivity
import com.ixvaza.unionpay.mine.ui.activity.auth.AuthShopActivity
import com.ixvaza.unionpay.mine.ui.activity.auth.BindSettlementCardActivity
import com.ixvaza.unionpay.mine.ui.activity.auth.RealAuthentication
import com.ixvaza.unionpay.mine.view.AuthFaceView
import com.ixvaza.unionpay.mine.view.AuthResultView
import com.ixvaza.unionpay.mine.view.AuthShopView
import com.ixvaza.unionpay.mine.view.AuthStepHandler
import com.ixvaza.unionpay.mine.view.AuthSubmitListener
import com.ixvaza.unionpay.mine.view.AuthView
import com.ixvaza.unionpay.mine.view.BankCardView
import com.ixvaza.unionpay.mine.view.CardBinView
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import com.ixvaza.unionpay.uikit.widget.dialog.LoadingDialog
import rx.functions.Action1
import java.io.File
import java.lang.ref.WeakReference

class AuthPresenter: BasePresenter< Any> {

    /**
     * The host activity is used for showing and dismissing LoadingDialog and for string lookups,
     * so it must stay valid while a request is in flight.
     */
    private val activity : Activity

    /**
     * These view fields are filled only by the constructors that take them, from a single get() on
     * the passed WeakReference, and are never reassigned afterwards.
     */
    private var faceView: AuthFaceView ?= null

    private var idCardView: AuthStepHandler ?= null

    private var creditView : AuthView?= null

    private var  bankCardView: BankCardView?= null

    private var photoView: AuthResultView ?= null

    private var smsView: AuthSubmitListener ?= null

    private var cardBinView : CardBinView?= null

    private var shopView: AuthShopView ?= null

    /**
     * ViewModelProviders scopes this model to the activity, so presenters built for the same
     * activity share one AuthIModelImpl instance.
     */
    private val model: AuthModel
    /**
     * Stays null until the first startCountdown call, and is reset to null by cancelCountdown.
     */
    private var timer: Countdown?= null

    /**
     * Adds nothing to the base lifecycle handling; it only forwards the event to super.
     */
    override fun onLifecycleChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        super.onLifecycleChanged(owner, event)

    }


    /**
     * Wires the smsView callback only, so only the countdown ticks and the bindSettlementCard
     * success reach this screen.
     */
    constructor(activity: AuthLiftingActivity, weakView: WeakReference<AuthSubmitListener>){
        this.activity = activity
        model =  (ViewModelProviders.of(activity)).get(AuthIModelImpl::class.java)
        smsView = weakView.get()
    }

    constructor(activity: AuthCreditCardActivity, weakView: WeakReference<AuthView>) {
        this.activity = activity
        model =  (ViewModelProviders.of(activity)).get(AuthIModelImpl::class.java)
        creditView = weakView.get()
    }

    constructor(activity: AuthFaceActivity, weakView: WeakReference<AuthFaceView>) {
        this.activity = activity
        model =  (ViewModelProviders.of(activity)).get(AuthIModelImpl::class.java)
        faceView = weakView.get()
    }

    constructor(activity: AddSettlementCardActivity, weakView: WeakReference<CardBinView>) {
        this.activity = activity
        model =  (ViewModelProviders.of(activity)).get(AuthIModelImpl::class.java)
        this.cardBinView = weakView.get()
    }

    /**
     * Wires four views, so queryCardBin, sendSms, bindSettlementCard, recognizeBankCard and the
     * creditView submit methods all report back to this one screen.
     */
    constructor(activity: BindSettlementCardActivity, weakCreditView: WeakReference<AuthView>, weakCardBinView:WeakReference<CardBinView>, weakSmsView: WeakReference<AuthSubmitListener> ,weakBankCardView:WeakReference<BankCardView>){
        this.activity = activity
        model =  (ViewModelProviders.of(activity)).get(AuthIModelImpl::class.java)
        creditView = weakCreditView.get()
        cardBinView = weakCardBinView.get()
        smsView = weakSmsView.get()
        bankCardView = weakBankCardView.get()
    }


    /**
     * Wires creditView, smsView and idCardView; recognizeIdCard, the countdown and the creditView
     * submit callbacks reach this screen, while bankCardView and cardBinView stay null.
     */
    constructor(activity: RealAuthentication, weakCreditView: WeakReference<AuthView>, weakSmsView: WeakReference<AuthSubmitListener>, weakIdCardView:WeakReference<AuthStepHandler>) {
        this.activity =activity
        model =  (ViewModelProviders.of(activity)).get(AuthIModelImpl::class.java)
        this.creditView = weakCreditView.get()
        this.smsView = weakSmsView.get()
        this.idCardView = weakIdCardView.get()
    }



    /**
     * Wires shopView for submitShopAuth results and photoView for the list built by
     * requestShopPhotos.
     */
    constructor(activity: AuthShopActivity,  weakShopView: WeakReference<AuthShopView>, weakPhotoView: WeakReference<AuthResultView>){
        this.activity = activity
        model =  (ViewModelProviders.of(activity)).get(AuthIModelImpl::class.java)
        shopView = weakShopView.get()
        photoView = weakPhotoView.get()
    }


    /**
     * The timer is created once with the first duration and a one-second tick. A later call with
     * another duration restarts the existing timer, because CountDownTimer.start() restarts from
     * the duration given at construction. A new duration takes effect only after cancelCountdown
     * has cleared the timer.
     */
    fun startCountdown(millisInFuture: Long) {
        if (timer ==null) {
            timer = Countdown(millisInFuture, 1000);
        }
        timer?.start();
    }


    /**
     *    上传认证照片
     * */
    fun uploadFile(file: File) {
        LoadingDialog.show(activity)
        // On success the server message goes to faceView, so only a presenter built for
        // AuthFaceActivity shows it.
        model.uploadFile(file).subscribe(Action1<BaseResult> {
                LoadingDialog.dismiss(activity)
                faceView?.onAuthSuccess(it.msg)
        }, Action1<Throwable> {
                LoadingDialog.dismiss(activity)
                // A server-side rejection goes to the view as a failure message, while any other
                // error gets only a generic toast and no view callback.
                if (it is ResponseException){
                    var message = it.baseResult.msg
                    faceView?.onAuthFailure(message)
                }else {
                    ToastUtils.makeText(AppContext.getContext(), activity.getString(R.string.text_please_request_failure), Toast.LENGTH_LONG).show()
                }
        })
    }


    /***
     *  身份证识别
     */
    fun recognizeIdCard(file: File, clearFields: Boolean) {
        // clearFields is passed through unchanged to both the success and failure callbacks, so
        // the view decides what to reset.
        LoadingDialog.show(activity)
        model.recognizeIdCard(file).subscribe(Action1<IdCardOCRResult>{
            LoadingDialog.dismiss(activity)
            idCardView?.onOcrResult(it, clearFields)
        }, Action1<Throwable>{
            LoadingDialog.dismiss(activity)
            // Every error, including a ResponseException, ends here with no toast, and the server
            // message is dropped.
            idCardView?.onOcrFailed(clearFields)
          })
    }


    /**
     *  查询卡bin
     */
    fun queryCardBin(cardNum: String?) {
        LoadingDialog.show(activity)
        model.queryCardBin(cardNum).subscribe(Action1<CardBinResult>{
            LoadingDialog.dismiss(activity)
            // The result may be null, and then onCardBinResult receives null rather than being skipped.
            cardBinView?.onCardBinResult(it?.cardBin)
        }, Action1<Throwable> {
            LoadingDialog.dismiss(activity)
            var toast : Toast
            // A ResponseException shows the server's own message, and any other throwable shows
            // the generic request-failure string.
            if (it is ResponseException){
                toast =ToastUtils.makeText(AppContext.getContext(), it.baseResult.msg,Toast.LENGTH_LONG )
            }else{
                toast = ToastUtils.makeText(AppContext.getContext(), activity.getString(R.string.text_please_request_failure), Toast.LENGTH_LONG )
            }
            toast.show()
        })

    }


    /***
     *  发送短信验证码
     */
    fun sendSms(phone: String, smsType: Int) {
        LoadingDialog.show(activity)
        model.sendSms(phone, smsType).subscribe(Action1<BaseResult> {
            LoadingDialog.dismiss(activity)
            // 120000 ms with the 1000 ms interval gives about 120 ticks, and onCountdownTick
            // receives the remaining whole seconds, counting down from about 119.
            startCountdown(120000) //2分钟
            // A success toast is shown even when this presenter has no smsView to display the
            // countdown.
            ToastUtils.makeText(AppContext.getContext(), activity.getString(R.string.text_send_sms_success), Toast.LENGTH_LONG).show()
        }, Action1<Throwable>{
            LoadingDialog.dismiss(activity)
            var toast: Toast
            if (it is ResponseException){
                toast = ToastUtils.makeText(AppContext.getContext(), it.baseResult.msg, Toast.LENGTH_LONG)
            }else{
                toast = ToastUtils.makeText(AppContext.getContext(), activity.getString(R.string.text_please_request_failure), Toast.LENGTH_LONG)
            }
            toast.show()
        })
    }

    /**
     *
     *     提交营业商户信息上传
     */
    fun submitShopAuth(
        shopNo: String?,
        shopName: String?,
        shopType: Int,
        regionCode: String?,
        regionName: String?,
        address: String?,
        mccCode: String?,
        files: List<File>
    ) {
        LoadingDialog.show(activity)
        // The files list and every nullable field are passed as given, with no checks here.
        model.submitShopAuth(shopNo, shopName, shopType, regionCode, regionName, address, mccCode, files).subscribe(Action1<AuthShopResult> {
            LoadingDialog.dismiss(activity)
            // If the result is null, onSubmitResult receives null rather than being skipped.
            shopView?.onSubmitResult(it?.merModify)
        }, Action1<Throwable> {
            LoadingDialog.dismiss(activity)
            var toast: Toast
            if (it is ResponseException) {
                val baseResult = it.baseResult
                // A server code of 5000 replaces the server message with the text_send_sms_often
                // string; every other code shows baseResult.msg.
                if (baseResult.code !=5000) {
                    toast = ToastUtils.makeText(AppContext.getContext(), baseResult.msg, Toast.LENGTH_LONG)
                }else{
                    toast =  ToastUtils.makeText(AppContext.getContext(), activity.getString(R.string.text_send_sms_often), Toast.LENGTH_LONG)
                }
            }else {
                toast = ToastUtils.makeText(AppContext.getContext(), activity.getString(R.string.text_please_request_failure), Toast.LENGTH_LONG)
            }
            toast.show()
        })
    }


    /**
     *   法人商户信息提交
     */
    fun submitMerchantInfo(merchantNo: String?, merchantName: String?, merchantType: Int, regionCode: String?, address: String?, files: List<File>) {
        LoadingDialog.show(activity)
        // Success only signals creditView and carries no data from the BaseResult.
        model.submitMerchantInfo(merchantNo, merchantName, merchantType, regionCode, address, files).subscribe(Action1<BaseResult> {
            LoadingDialog.dismiss(activity)
            creditView?.onSubmitSuccess()
        }, Action1<Throwable>{
            var toast: Toast
            LoadingDialog.dismiss(activity)
            if (it is ResponseException){
                val baseResult = it.baseResult
                // Uses the same 5000 rule as submitShopAuth, so both submit methods give the same
                // message for that code.
                if (baseResult.code!= 5000){
                    toast = ToastUtils.makeText(AppContext.getContext(), baseResult.msg, Toast.LENGTH_LONG)
                }else{
                    toast =  ToastUtils.makeText(AppContext.getContext(), activity.getString(R.string.text_send_sms_often), Toast.LENGTH_LONG)
                }
            }else{
                toast = ToastUtils.makeText(AppContext.getContext(), activity.getString(R.string.text_please_request_failure), Toast.LENGTH_LONG)
            }
           toast.show()
        })
    }

    /**
     *   结算信息提交
     */
    fun uploadSettlementInfo(accountName: String?, accountNo: String?, bankCode: String?, type: Int, bankName: String?, file: File) {
        LoadingDialog.show(activity)
        // Success reports through creditView, the same callback as submitMerchantInfo and
        // verifyIdentity, so the view cannot tell from the callback which of them finished.
        model.uploadSettlementInfo(accountName, accountNo, bankCode, type, bankName, file).subscribe(Action1<BaseResult> {
            LoadingDialog.dismiss(activity)
            creditView?.onSubmitSuccess()
        }, Action1<Throwable>{
            LoadingDialog.dismiss(activity)
            var toast: Toast
            if (it is ResponseException){
                toast = ToastUtils.makeText(AppContext.getContext(), it.baseResult.msg, Toast.LENGTH_LONG)
            }else{
                toast = ToastUtils.makeText(AppContext.getContext(), activity.getString(R.string.text_please_request_failure), Toast.LENGTH_LONG)
            }
            toast.show()
        })
    }


    /**
     *
     *  实时身份认证、
     */
    fun verifyIdentity(name: String, idcard: String, cardNum: String, phone: String) {
        LoadingDialog.show(activity)
        // All four arguments are non-null Strings and are passed straight to the model.
        model.verifyIdentity(name, idcard, cardNum, phone).subscribe(Action1<BaseResult> {
            LoadingDialog.dismiss(activity)
            creditView?.onSubmitSuccess()
        }, Action1<Throwable>{
            LoadingDialog.dismiss(activity)
            var toast: Toast
            if (it is ResponseException){
                toast =ToastUtils.makeText(AppContext.getContext(), it.baseResult.msg, Toast.LENGTH_LONG)
            }else{
                toast = ToastUtils.makeText(AppContext.getContext(), activity.getString(R.string.text_please_request_failure), Toast.LENGTH_LONG)
            }
            toast.show()
        })
    }


    /**
     *    绑定银行卡
     */
    fun bindSettlementCard(name: String, idcard: String, cardNum: String, phone: String, smsCode: String?) {
        LoadingDialog.show(activity)
        // smsCode may be null and is forwarded as is.
        model.bindSettlementCard(name, idcard, cardNum, phone, smsCode).subscribe(Action1<BaseResult>{
            LoadingDialog.dismiss(activity)
            // Success reports through smsView rather than creditView; the countdown is not
            // cancelled here.
            smsView?.onVerifySuccess()
        }, Action1<Throwable> {
            LoadingDialog.dismiss(activity)
            var toast: Toast
            if (it is ResponseException){
                toast = ToastUtils.makeText(AppContext.getContext(), it.baseResult.msg, Toast.LENGTH_LONG)
            }else{
                toast = ToastUtils.makeText(AppContext.getContext(), activity.getString(R.string.text_please_request_failure), Toast.LENGTH_LONG)
            }
            toast.show()
        })
   }


    /***
     *  银行卡OCR识别
     */
    fun recognizeBankCard(file: File) {
        LoadingDialog.show(activity)
        // The whole OCR result is passed to bankCardView, which is set only by the
        // BindSettlementCardActivity constructor.
        model.recognizeBankCard(file).subscribe(Action1<BankCardOCRResult>{
            LoadingDialog.dismiss(activity)
            bankCardView?.onBankCardOcrResult(it)
        }, Action1<Throwable>{
            LoadingDialog.dismiss(activity)
            // On any error the card number field is cleared and no message is shown.
            bankCardView?.clearCardNum()
        })
    }


    /**
     *
     *  获取图片
     */
    fun requestShopPhotos() {
        // Builds the list locally with no network call, always with exactly one entry, and hands
        // it to photoView.
        var photoArray: ArrayList<UploadUserPhoto> = ArrayList()
        photoArray.add(UploadUserPhoto("one", R.drawable.icon_auth_shop_num, "上传营业执照"))
        photoView?.updatePhotoList(photoArray)
    }

    fun submitManualReview() {
        // Passes a custom loading text; every other method uses the default LoadingDialog.show.
        LoadingDialog.show(activity, "正在为您提交人工审核")
        model.submitManualReview().subscribe(Action1<BaseResult>{
            LoadingDialog.dismiss(activity)
            // Success reuses faceView.onAuthSuccess, the same callback as uploadFile, with the
            // server message.
            faceView?.onAuthSuccess(it.msg)
        }, Action1<Throwable> {
            LoadingDialog.dismiss(activity)
            var toast: Toast
            if (it is ResponseException){
                toast = ToastUtils.makeText(AppContext.getContext(), it.baseResult.msg, Toast.LENGTH_LONG)
            }else{
                toast = ToastUtils.makeText(AppContext.getContext(), activity.getString(R.string.text_please_request_failure), Toast.LENGTH_LONG)
            }
            toast.show()
        })
    }

    /**
     *
     *    取消发送倒计时
     */
    fun cancelCountdown() {
        // Clearing the field lets the next startCountdown build a fresh timer with its new
        // duration; if no timer exists, the call does nothing.
        if (timer !=null){
            timer?.cancel()
            timer = null
        }
    }

    /**
     * An inner class, so it can read the presenter's current smsView at each tick instead of a
     * copy taken when the timer was created.
     */
    private inner class Countdown : CountDownTimer {

        constructor(millisInFuture: Long, countDownInterval: Long) : super(millisInFuture, countDownInterval) {   //countDownInterval: Long 计时频率，

        }

        override fun onFinish() {
            // Copying the field to a local val lets the null check apply to one stable value.
            val smsView = this@AuthPresenter.smsView
            if (smsView != null) {
                smsView?.onCountdownFinish()
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates the remaining time, for example 119987 ms gives 119.
            val time = millisUntilFinished / 1000
            val smsView = this@AuthPresenter.smsView
            if (smsView != null) {
                smsView?.onCountdownTick(time)
            }
        }
    }

}

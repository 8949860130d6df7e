/*
 * Coordinates card swiping, sign-in, membership opening and QR code collection between the model,
 * RxBus topics and one view callback. Which constructor is used decides which view field is set.
 * Only the device-detection constructor subscribes to the swipe-card, work-key and MAC topics. The
 * swipe flow is driven by SwipeCardInfo.swipeState posted on "swipe_card_info". The work-key and
 * MAC handlers change the cached cardInfo and repost it, so states 3, 7 and 9 come back through
 * the same dispatcher. The sign response stored in signResult supplies the terminal numbers that
 * the MAC and payment steps later read.
 */
package com.ixvaza.unionpay.main.presenter

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.text.TextUtils
import android.util.Log
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.common.dialog.AuthNavigator
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.Constant
import com.ixvaza.unionpay.component.common.base.presenter.BasePresenter
import com.ixvaza.unionpay.component.util.HexUtil
import com.ixvaza.unionpay.component.util.RxBus
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.kernel.data.romte.SwipeCardInfo
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference
import com.ixvaza.unionpay.kernel.device.MacUtils
import com.ixvaza.unionpay.kernel.network.ResponseException
import com.ixvaza.unionpay.main.model.SwipeIModel
import com.ixvaza.unionpay.main.model.impl.SwipeIModelImpl
import com.ixvaza.unionpay.main.repository.bean.request.PayRequest
import com.ixvaza.unionpay.main.repository.bean.response.SignResult
import com.ixvaza.unionpay.main.ui.activity.DectectDeviceActivity
import com.ixvaza.unionpay.main.ui.activity.SignatureDealingActivity
import com.ixvaza.unionpay.main.ui.fragment.CodeCollectionFragment
import com.ixvaza.unionpay.main.view.DealView
import com.ixvaza.unionpay.main.view.SwipeView
import com.ixvaza.unionpay.main.view.SwipeView2
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import com.ixvaza.unionpay.uikit.widget.dialog.LoadingDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import rx.functions.Action1
import java.io.File
import java.lang.ref.WeakReference

class SwipePresenter : BasePresenter<Any> {
    private var activity: Activity? = null
    private var model: SwipeIModel? = null
    /**
     * These bus sources are kept only so cacheObservables can unregister them. Each stays null
     * unless a constructor subscribed to it.
     */
    private var swipeCardInfoSource: Observable<SwipeCardInfo>? = null
    private var workKeySource: Observable<Boolean>? = null
    private var macSource: Observable<String>? = null
    private var qrPaySuccessSource: Observable<String>? = null
    /**
     * Holds the latest SwipeCardInfo from the bus. The work-key and MAC handlers mutate and repost
     * this same object, and updateMoney and requestSign overwrite its money.
     */
    private var cardInfo: SwipeCardInfo? = null
    /**
     * Starts as a fresh SignResult and is replaced by each successful sign response.
     * sendEncryptedCardInfo and startPayment read posno, posSerial and merno from it.
     */
    private var signResult = SignResult()
    /**
     * When true, state 2 passes the posno to the view through onSignRequired instead of signing in
     * directly.
     */
    private var detectFlag = false
    //刷卡和签到回调
    private var view2: SwipeView2? = null
    //开通功能回调
    private var signatureView: DealView? = null
    //二维码支付界面
    private var codePayView: SwipeView? = null

    /**
     * 设备检测界面
     */
    constructor(activity: DectectDeviceActivity, detectFlag: Boolean, weakReference: WeakReference<SwipeView2>) : super() {
        this.detectFlag = detectFlag
        // ViewModelProviders returns the same SwipeIModelImpl for repeated calls with the same
        // activity.
        model = ViewModelProviders.of(activity).get(SwipeIModelImpl::class.java)
        // The view is taken from the weak reference once and then held in a plain field. If the
        // reference was already cleared, every view call becomes a no-op.
        view2 = weakReference.get()
        this.activity = activity
        // This is the only constructor that subscribes to the swipe, work-key and MAC topics.
        subscribeObservables()
    }

    /**
     * 开通功能界面
     */
    constructor(activity: SignatureDealingActivity, weakReference: WeakReference<DealView>) {
        // No bus subscriptions are made here, so only submitOpeningMember results reach
        // signatureView.
        model = ViewModelProviders.of(activity).get(SwipeIModelImpl::class.java)
        signatureView = weakReference.get()
        this.activity = activity
    }

    /**
     * 二维码收款界面
     */
    constructor(fragment: CodeCollectionFragment, weakReference: WeakReference<SwipeView>) {
        // fragment.activity is null when the fragment is not attached, and the later activity?.
        // calls then do nothing.
        this.activity = fragment.activity
        model = ViewModelProviders.of(fragment).get(SwipeIModelImpl::class.java)
        codePayView = weakReference.get()
        // Each message on this topic is reported to the view as a successful QR payment, with the
        // message string as the second argument.
        qrPaySuccessSource = RxBus.getInstance().observe("qr_pay_successs", String::class.java)
        qrPaySuccessSource?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(Consumer {
                    codePayView?.onCodePayResult(true, it, "")
                }, QrPayErrorIgnorer)
    }

    //开通功能
    fun submitOpeningMember(request: PayRequest?, filePath: String, isOpeningMember: Boolean, isRenewal: Boolean) {
        // A path that isEmpty2 rejects sends null instead of a File. On success the view gets code
        // 200 and opening_member_success is posted on the bus.
        model?.pay(request, if (ValidateUtils.isEmpty2(filePath)) null else File(filePath), isOpeningMember, isRenewal)?.subscribe(Action1 {
            this.signatureView?.onOpeningResult(true, 200, "")
            RxBus.getInstance().post("opening_member_success", true)
        }, Action1 {
            // Server errors pass their own code and message through. Any other failure is reported
            // as code 404 with the generic failure string.
            if (it is ResponseException) {
                val baseResult = it.baseResult
                val msg = baseResult.msg
                this.signatureView?.onOpeningResult(false, baseResult.code, msg)
            } else {
                this.signatureView?.onOpeningResult(false, 404, activity?.getString(R.string.text_please_request_failure))
            }
        })
    }

    //添加金额信息
    fun updateMoney(s: String?) {
        // Nothing changes when s is empty or when no card info has arrived yet.
        if (!ValidateUtils.isEmpty2(s)) this.cardInfo?.money = s
    }

    //二维码收款
    fun requestCodePay(amount: String?, extra: String?, bttype: String) {
        // The loading dialog is dismissed on both the success path and the error path.
        LoadingDialog.show(activity)
        model?.codePay(amount, extra, bttype)?.subscribe({
            LoadingDialog.dismiss(activity)
            // A response without a pay URL closes the QR screen instead of showing it.
            if (!ValidateUtils.isEmpty2(it.payUrl)) {
                codePayView?.showPayUrl(it.payUrl!!)
            } else {
                codePayView?.closeCodePay()
            }
        }, {
            LoadingDialog.dismiss(activity)
            // On any failure the QR screen is closed first. Then the server message, or the
            // generic failure text, is toasted.
            codePayView?.closeCodePay()
            if (it is ResponseException) {
                val baseResult = it.baseResult
                ToastUtils.showToast(AppContext.getContext(), baseResult.msg)
            } else {
                ToastUtils.showToast(AppContext.getContext(), activity?.getString(R.string.text_please_request_failure))
            }
        })
    }

    //二维码收款
    fun requestCodePayWithExtra(outTradeNo: String?, amount: String?, title: String?, bttype: String) {
        LoadingDialog.show(activity)
        // Success only dismisses the dialog. Failures are reported to the view together with the
        // order number.
        model?.codePayWithOrder(outTradeNo, amount, title, bttype)?.subscribe({
            LoadingDialog.dismiss(activity)
        }, {
            LoadingDialog.dismiss(activity)
            if (it is ResponseException) {
                val baseResult = it.baseResult
                val msg = baseResult.msg
                codePayView?.onCodePayResult(false, outTradeNo, msg)
            } else {
                codePayView?.onCodePayResult(false, outTradeNo, activity?.getString(R.string.text_please_request_failure))
            }
        })
    }


    //签到
    fun requestSign(posNo: String) {
        //灌密钥和签到接口
        model?.sign(posNo)
                ?.subscribe(Action1 {
                    // The response is stored so the later MAC and payment steps can read its
                    // terminal numbers.
                    this.signResult = it
                    val signDialog = it.signDialog
                    // When a dialog is present, a non-empty depositMoney overrides the card amount
                    // and the view shows the dialog with the work key. Otherwise the work key goes
                    // straight to import.
                    if (signDialog != null) {//更新数据
                        if (!ValidateUtils.isEmpty2(signDialog.depositMoney)) this.cardInfo?.money = signDialog.depositMoney
                        this.view2?.showSignDialog(signDialog, it.workKey)
                    } else {
                        this.view2?.importWorkKey(it.workKey)
                    }
                }, Action1 {
                    // Server errors show their message after the sign-in failure prefix. Other
                    // errors show the generic failure text, and only while an activity is set.
                    if (it is ResponseException) {
                        val baseResult = it.baseResult
                        val msg = baseResult.msg
                        activity?.let { it1 ->
                            AuthNavigator.showMessageDialog(it1, "签到失败，$msg")
                        }
                    } else {
                        activity?.let { it1 ->
                            AuthNavigator.showMessageDialog(it1, "签到失败，${activity?.getString(R.string.text_please_request_failure)}")
                        }
                    }
                })
    }

    //注销RxBus监听
    fun cacheObservables() {
        // Each source is unregistered only if this instance created it, using the topic it was
        // observed on.
        swipeCardInfoSource?.let { RxBus.getInstance().unregister("swipe_card_info", it) }
        workKeySource?.let { RxBus.getInstance().unregister("af_import_work_key", it) }
        macSource?.let { RxBus.getInstance().unregister("af_get_mac", it) }
        qrPaySuccessSource?.let { RxBus.getInstance().unregister("qr_pay_successs", it) }
    }

    //订阅
    private fun subscribeObservables() {
        //刷卡状态
        swipeCardInfoSource = RxBus.getInstance().observe("swipe_card_info", SwipeCardInfo::class.java)
        swipeCardInfoSource?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(Consumer {
                    if (it == null) return@Consumer
                    // The card is stored before dispatch, so later work-key and MAC events update
                    // this same object.
                    cardInfo = it
                    Log.i("jdoe:swipeState:---", cardInfo?.swipeState.toString())
                    //按刷卡状态分发
                    when (it.swipeState) {
                        // States not listed here, such as 8, fall through with no action.
                        1 -> {
                            view2?.onSwipeStart()
                        }
                        2 -> {
                            if (detectFlag) {
                                // State 2 needs a sign-in for it.posno. In detection mode the view
                                // decides; otherwise requestSign runs at once.
                                view2?.onSignRequired(it.posno)
                            } else
                                requestSign(it.posno)
                        }
                        3 -> {
                            view2?.onWorkKeyImported()
                        }
                        4 -> {
                            view2?.onSwipeFailed()
                        }
                        5 -> {
                            view2?.onCardRead(it)
                        }
                        6 -> {
                            // State 6 builds the service code and the MAC input, then asks the
                            // view to calculate the MAC.
                            sendEncryptedCardInfo(it)
                        }
                        7 -> {
                            // State 7 is posted by the MAC handler below after it stores the MAC
                            // on the card.
                            startPayment(it.mac)
                        }
                        9 -> {
                            // State 9 carries errorMsg, for example the work-key failure text set
                            // below.
                            activity?.let { it1 ->
                                AuthNavigator.showMessageDialog(it1, it.errorMsg)
                            }
                        }
                    }
                }, SwipeCardErrorIgnorer)
        //导入工作密钥
        workKeySource = RxBus.getInstance().observe("af_import_work_key", Boolean::class.java)
        workKeySource?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(Consumer {
                    // Events that arrive before any card info are dropped. True moves the card to
                    // state 3, and false marks it state 9 with an error message. Reposting then
                    // feeds the card back into the dispatcher above.
                    if (cardInfo != null) { //回刷卡机器
                        if (it) cardInfo?.swipeState = 3
                        else {
                            cardInfo?.errorMsg = "写入密钥失败"
                            cardInfo?.swipeState = 9
                        }
                        RxBus.getInstance().post("swipe_card_info", cardInfo!!)
                    }
                }, WorkKeyErrorIgnorer)
        //生成mac
        macSource = RxBus.getInstance().observe("af_get_mac", String::class.java)
        macSource?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(Consumer {
                    // The MAC is stored on the cached card, which is reposted as state 7 so the
                    // dispatcher starts the payment.
                    if (cardInfo != null) { //回刷卡机器
                        cardInfo?.mac = it
                        cardInfo?.swipeState = 7
                        RxBus.getInstance().post("swipe_card_info", cardInfo!!)
                    }
                }, MacErrorIgnorer)
    }

    private fun sendEncryptedCardInfo(it: SwipeCardInfo) {
        //获取交易服务码
        it.servercode = ((if (Constant.CardEntryFlags.isIcCard) {
            if (Constant.CardEntryFlags.isContactless) {
                "07"
            } else {
                "05"
            }
        } else {
            "02"
        }) + (if (TextUtils.isEmpty(it.pinblock)) "2" else "1"))
        //计算mac码====加密
        val macSource = MacUtils.buildMacSource(it.cardnum, it.money, signResult.posSerial, signResult.posno, signResult.merno)
        view2?.calculateMac(HexUtil.stringToHex(macSource))
    }

    //开始支付
    fun startPayment(mac: String?) {
        // All card fields come from cardInfo and are null if no card has arrived.
        cardInfo?.mac = mac
        val request = PayRequest(0, 0)
        // Terminal numbers come from the sign response plus the reader's own posno. Location data
        // comes from the saved settings.
        request.add(signResult.posno, cardInfo?.posno, signResult.posSerial)
        request.add(SettingPreference.getProvince(), SettingPreference.getCity(),
                SettingPreference.getDistrict(), SettingPreference.getAddress(),
                SettingPreference.getLongitude(), SettingPreference.getLatitude())
        request.money = cardInfo?.money
        request.cardNo = cardInfo?.cardnum
        request.cardTime = cardInfo?.cardExpire
        request.twoTrace = cardInfo?.track2
        request.threeTrace = cardInfo?.track3
        request.ic = cardInfo?.data55
        request.cardSeq = cardInfo?.seriaNo
        request.input = cardInfo?.servercode
        request.pwd = cardInfo?.pinblock
        request.mac = cardInfo?.mac
        // The presenter does not submit the request; it hands the finished request to the view.
        view2?.onPayRequestReady(request)
    }

    fun cancelCodePay(bttype: String) {
        // Only closes the QR screen through the view.
        codePayView?.closeCodePay()
    }
}

/*
 * Shows a looping frame animation while a payment request taken from the launching intent is
 * submitted through SwipePresenter, then opens a result screen and closes. initViews reads the
 * request and the two flags and starts the animation. initPresenters builds the presenter and
 * submits with those values. onOpeningResult turns the presenter's answer into extras for the next
 * screen. The trading flag, set in initViews, decides whether the title back button and the back
 * key show a toast instead of leaving.
 */
package com.ixvaza.unionpay.main.ui.activity

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.Constant
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.function.ui.activity.RechargeResultsActivity
import com.ixvaza.unionpay.main.view.DealView
import com.ixvaza.unionpay.main.presenter.SwipePresenter
import com.ixvaza.unionpay.main.repository.bean.request.PayRequest
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import java.lang.ref.WeakReference

/**
 * 交易签名
 */
class SignatureDealingActivity : BaseActivity(), DealView {

    /**
     * Created in initPresenters and handed to the lifecycle there, so it also receives the
     * activity's lifecycle events.
     */
    private var presenter: SwipePresenter? = null

    /**
     * Thirty-two frames, indices 0 to 31; showFrame walks them in order and wraps after the last
     * one.
     */
    private val animIcons = intArrayOf(
            R.drawable.dealing_anim_icon1,
            R.drawable.dealing_anim_icon2,
            R.drawable.dealing_anim_icon3,
            R.drawable.dealing_anim_icon4,
            R.drawable.dealing_anim_icon5,
            R.drawable.dealing_anim_icon6,
            R.drawable.dealing_anim_icon7,
            R.drawable.dealing_anim_icon8,
            R.drawable.dealing_anim_icon9,
            R.drawable.dealing_anim_icon10,
            R.drawable.dealing_anim_icon11,
            R.drawable.dealing_anim_icon12,
            R.drawable.dealing_anim_icon13,
            R.drawable.dealing_anim_icon14,
            R.drawable.dealing_anim_icon15,
            R.drawable.dealing_anim_icon16,
            R.drawable.dealing_anim_icon17,
            R.drawable.dealing_anim_icon18,
            R.drawable.dealing_anim_icon19,
            R.drawable.dealing_anim_icon20,
            R.drawable.dealing_anim_icon21,
            R.drawable.dealing_anim_icon22,
            R.drawable.dealing_anim_icon23,
            R.drawable.dealing_anim_icon24,
            R.drawable.dealing_anim_icon25,
            R.drawable.dealing_anim_icon26,
            R.drawable.dealing_anim_icon27,
            R.drawable.dealing_anim_icon28,
            R.drawable.dealing_anim_icon29,
            R.drawable.dealing_anim_icon30,
            R.drawable.dealing_anim_icon31,
            R.drawable.dealing_anim_icon32
    )

    /**
     * Both come from the intent in initViews; isPhoneRecharge also picks the result screen in
     * onOpeningResult.
     */
    private var isBuyMember = false
    private var isPhoneRecharge = false
    private var trading = false


    override fun getLayoutId(): Int {
        return R.layout.dealing_layout
    }

    override fun initViews() {
        setLeftButtonIcon(R.drawable.icon_nav_back, View.OnClickListener {
            if (!trading)
                finish()
            else
                ToastUtils.showToast(AppContext.getContext(),"正在交易，不能取消")
        })
        setCenterTitleText("正在交易")

        // The cast has no null check, so a missing or differently typed "request" extra throws
        // here.
        request = intent.getSerializableExtra("request") as PayRequest
        isBuyMember = intent.getBooleanExtra("isBuyMember", false)
        isPhoneRecharge = intent.getBooleanExtra("isPhoneRecharge", false)

        trading = true

        findViewById<ImageView>(R.id.dealing_anim_image)?.setBackgroundResource(animIcons[0])

        showFrame(1)
    }

    /**
     * Index of the last entry in animIcons; it must change if the number of frames changes.
     */
    private val lastFrame = 31

    /**
     * Posts a task that shows the given frame 150 ms later and then schedules the next frame, so
     * the loop never stops by itself. For example, frame 31 equals lastFrame, so the next call
     * gets 0, and one full cycle takes 32 × 150 = 4800 ms.
     */
    private fun showFrame(frame: Int) {
        findViewById<ImageView>(R.id.dealing_anim_image)?.postDelayed({
            findViewById<ImageView>(R.id.dealing_anim_image)?.setBackgroundResource(animIcons[frame])
            return@postDelayed showFrame(if (frame == lastFrame) 0 else frame + 1)
        }, 150)
    }

    override fun initListeners() {
    }

    override fun initPresenters() {
        // request, isBuyMember and isPhoneRecharge are passed on below, so initViews must already
        // have set them.
        this.presenter = SwipePresenter(
                this,
                WeakReference<DealView>(this)
        )

        // The presenter reports back through onOpeningResult, which ends this screen.
        this.presenter?.submitOpeningMember(request, Constant.signaturePath, isBuyMember, isPhoneRecharge)

        lifecycle.addObserver(this.presenter!!)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            // Only the first press of the back key is handled here. When not trading it returns
            // true and consumes the event; when trading it shows the toast and returns false.
            // Repeats and other keys go to super.
            KeyEvent.KEYCODE_BACK -> if (event.repeatCount == 0) {
                if (!trading)
                    return true
                else {
                    ToastUtils.showToast(AppContext.getContext(),"正在交易，不能取消")
                    return false
                }
            }
        }
        return super.onKeyDown(keyCode, event)

    }

    private var request: PayRequest? = null

    override fun onOpeningResult(result: Boolean, resultCode: Int?, resultMsg: String?) {

        startActivity(Intent(this, if (isPhoneRecharge) RechargeResultsActivity::class.java else ResultOfDealActivity::class.java).apply {

            // The cases are checked in order: success gives "00"; a failure with resultCode 400
            // gives "03"; a failure with null or any other code, such as 500, gives "02".
            putExtra("rescode", when {
                result -> "00"
                resultCode == null -> "02"
                resultCode == 400 -> "03"
                else -> "02"
            })

            putExtra("money", request?.money)

            putExtra("result", resultMsg)

        })

        // Result code 3 is returned to the caller before this screen finishes.
        setResult(3)

        finish()
    }


}

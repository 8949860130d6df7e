/*
 * Drives the gesture-pattern screen in one of two modes, chosen by the "validateType" extra:
 * setting a new pattern (0) or checking one (any other value). Each completed pattern goes to a
 * GesturePatternState together with the user's linkPhone. The verifier's result then colours the
 * lock and indicator views, and its message text decides what happens next: open MainActivity,
 * mark the gesture as set, or log out after a failed check. The screen closes with RESULT_OK when
 * the lock view is cleared and the verifier reports it is finished.
 */
package com.ixvaza.unionpay.mine.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.widget.TextView
import com.github.ihsg.patternlocker.OnPatternChangeListener
import com.github.ihsg.patternlocker.PatternIndicatorView
import com.github.ihsg.patternlocker.PatternLockerView
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.Constant
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.kernel.data.storage.UserPreference
import com.ixvaza.unionpay.main.ui.MainActivity
import com.ixvaza.unionpay.mine.ui.view.gesture.GesturePatternState
import com.ixvaza.unionpay.uikit.widget.ToastUtils

/**
 * 开启/验证 设置手势密码
 *
 */
class GestureActivity : BaseActivity() {

    /**
     * Created in initViews and replaced in initListeners, so the verifier that checks patterns is
     * always the one made in initListeners.
     */
    private var verifier: GesturePatternState? = null
    /**
     * 0 selects setting mode and any other value selects checking mode; initViews reads it from
     * the intent, defaulting to 0.
     */
    private var validateType = 0

    /**
     * Feeds the pattern to the check that matches the mode, then reports the verifier's isOk; with
     * no verifier the pattern counts as invalid.
     */
    private fun checkPattern(list: List<Int>): Boolean {
        if (validateType == 0) {
            verifier?.validateForSetting(list, UserPreference.getUser().linkPhone)
        } else {
            verifier?.validateForChecking(list, UserPreference.getUser().linkPhone)
        }
        return verifier?.isOk() ?: false
    }

    /**
     * Must run after checkPattern, because the text, the colour and the branch taken all come from
     * the verifier's latest message.
     */
    private fun updateStatusView() {
        val mTextStatus = findViewById<TextView>(R.id.id_activity_textMsg)!!
        mTextStatus.text = verifier?.getMessage()
        findViewById<TextView>(R.id.id_activity_textMsg)!!
                .setTextColor(
                        ContextCompat.getColor(this,
                                if (verifier?.isOk() == true)
                                    R.color.color_4788ff else
                                    R.color.color_red))

        val msg = verifier?.getMessage() ?: ""
        // This test must stay ahead of the plain "成功" test, because "解锁成功" also contains "成功" and
        // would otherwise be treated as a successful setting.
        if (msg.contains("解锁成功")) {
            startActivity(Intent(this, MainActivity::class.java))
            findViewById<PatternLockerView>(R.id.id_activity_pattern_lock_view)?.clearHitState()
        } else if ((verifier?.getMessage() ?: "").contains("成功")) {
            UserPreference.setSettingGesture(true)
            findViewById<PatternLockerView>(R.id.id_activity_pattern_lock_view)?.clearHitState()
        } else if ((verifier?.getMessage() ?: "").contains("密码错误")) {
            val content = verifier?.getMessage() ?: ""
            // A wrong-password message that contains the digit 0 wipes the stored user and
            // restarts the task at the login action, so the gesture screen is not returned to.
            if (content.contains("0")) {
                UserPreference.clearUserInfo()
                ToastUtils.showToast(this, R.string.text_verify_gesture_fail_transfinite)
                val intent = Intent()
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                intent.action = Constant.AppConfig.PACKAGE_NAME + ".intent.action.LoginActivity"
                AppContext.getContext().applicationContext.startActivity(intent)
            }
        }
    }

    /**
     * Runs on every clear of the lock view, but closes the screen only once the verifier says the
     * flow is finished.
     */
    private fun finishIfVerified() {
        if (verifier?.isFinish() == true) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_gesture

    override fun initViews() {
        verifier = GesturePatternState()
        validateType = intent.getIntExtra("validateType", 0)
        if (validateType == 0) {
            this.setCenterTitleText(R.string.text_setting_gesture)
            setLeftButtonIcon(R.drawable.icon_nav_back)
        } else {
            this.setCenterTitleText(R.string.text_verify_gesture)
            // In checking mode, the back button logs the user out instead of returning to the
            // previous screen.
            this.setLeftButtonIcon(R.drawable.icon_nav_back, LoginRedirectListener)
        }
    }

    override fun initListeners() {
        findViewById<PatternLockerView>(R.id.id_activity_pattern_lock_view)?.setOnPatternChangedListener(object : OnPatternChangeListener {

            override fun onStart(view: PatternLockerView) {
            }

            override fun onChange(view: PatternLockerView, hitIndexList: List<Int>) {

            }

            override fun onClear(view: PatternLockerView) {
                finishIfVerified()
            }

            // The lock view and the indicator get the inverse of isValid as their error flag, so a
            // failed pattern is drawn in the error style.
            override fun onComplete(view: PatternLockerView, hitIndexList: List<Int>) {
                val isValid = checkPattern(hitIndexList)
                view.updateStatus(!isValid)
                findViewById<PatternIndicatorView>(R.id.id_activity_pattern_indicator_view)?.updateState(hitIndexList, !isValid)
                updateStatusView()
            }

        })
        // Sets the first prompt, which each completed pattern later replaces with the verifier's
        // message.
        findViewById<TextView>(R.id.id_activity_textMsg)!!.text = if (validateType == 0) "设置解锁图案" else "解锁图案"
        verifier = GesturePatternState()
    }

    override fun initPresenters() {
    }

}

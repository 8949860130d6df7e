/*
 * Drives a screen that serves both account registration and password reset, chosen by the "tag"
 * intent extra read in initViews. Button listeners either request a verification code or submit
 * the form. registerSubmit checks the fields in a fixed order and then passes them to
 * UserPresenter, which reports back through the UserView2 callbacks: countdown ticks, countdown
 * end and registration success. On success the phone and password go back to the caller through
 * setResult before the activity finishes. In registration mode a protocol sentence is built from
 * six string resources, with clickable ranges that toggle the agreement checkbox or open
 * configured URLs.
 */
package com.ixvaza.unionpay.mine.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.util.DebouncedClickListener
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference
import com.ixvaza.unionpay.main.ui.activity.UrlActivity
import com.ixvaza.unionpay.mine.view.UserView2
import com.ixvaza.unionpay.mine.presenter.UserPresenter
import com.ixvaza.unionpay.uikit.widget.ToastUtils

import java.lang.ref.WeakReference

/**
 * @ClassName RegisterActivity
 * @Description 注册页面
 */
class RegisterActivity : BaseActivity(), UserView2 {

    /**
     * Created in initPresenters. Every use goes through a safe call, so an action that runs before
     * the presenter exists does nothing.
     */
    private var mPresenter: UserPresenter? = null
    /**
     * phone and password hold the values read by the last registerSubmit. They are later put into
     * the result intent, so a submit must happen before onRegisterSuccess or the reset callback
     * uses them.
     */
    private var phone: String? = null
    private var password: String? = null
    /**
     * Lazy id-to-view cache used by getView. It is allocated on the first lookup.
     */
    private var viewCache: HashMap<Int?, View?>? = null
    /**
     * 忘记密码和注册同一个Act,此处用于做区分
     */
    private var tag: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    /**
     * Only the exact value "resetPwd" selects reset mode. A missing extra gives null and falls
     * into registration mode. Reset mode relabels the submit button and hides the protocol block.
     * Registration mode shows the confirm-password row and its divider and builds the protocol
     * text.
     */
    override fun initViews() {
        tag = intent.getStringExtra("tag")
        if ("resetPwd" == tag) {
            (getView(R.id.id_activity_register_button) as Button?)?.text = resources.getString(R.string.btn_confirm)
            (getView(R.id.id_activity_protocol_layout) as LinearLayout?)?.visibility = View.GONE
            //忘记密码
            setCenterTitleText(R.string.forget_pwd_name)
        } else {
            //注册
            setCenterTitleText(R.string.register_name)
            (getView(R.id.id_activity_register_affirm_pwd_layout) as RelativeLayout?)?.visibility = View.VISIBLE
            getView(R.id.id_activity_register_affirm_pwd_line)?.visibility = View.VISIBLE
            initProtocolText()
        }
        setLeftButtonIcon(R.drawable.icon_nav_back)
    }

    /**
     * Finds the view once and then serves it from viewCache. A null lookup result is also stored,
     * but a cached null counts as a miss, so the next call searches the layout again.
     */
    fun getView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache?.get(id)
        if (view == null) {
            view = findViewById<View?>(id)
            viewCache?.put(id, view)
        }
        return view
    }

    /**
     * Both buttons use DebouncedClickListener, so the work lives in onSingleClick.
     */
    override fun initListeners() {
        (getView(R.id.id_activity_register_btn_send_verify_code) as Button?)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                // Only an empty phone is rejected before a code is requested.
                val phone: String? = (getView(R.id.id_activity_register_edit_phone) as EditText?)?.text.toString()

                when (ValidateUtils.isEmpty2(phone)) {
                    true -> ToastUtils.showToast(AppContext.getContext(), resources.getString(R.string.text_please_input_phone))
                    // The second argument tells the presenter which flow the code is for: 2 in
                    // reset mode, 1 when registering.
                    false -> mPresenter?.sendVerifyCode(phone, if ("resetPwd" == tag) 2 else 1)
                }

            }
        })

        (getView(R.id.id_activity_register_button) as Button?)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                registerSubmit()
            }
        })
    }

    override fun initPresenters() {
        // The presenter receives the activity both directly and through a WeakReference. Adding it
        // to lifecycle lets it receive this activity's lifecycle events, which requires it to be a
        // LifecycleObserver.
        mPresenter = UserPresenter(this, WeakReference(this))
        lifecycle.addObserver(mPresenter!!)
    }

    /**
     * Called with the remaining count. It greys out and disables the send-code button and puts the
     * count into its label; for example, 60 is formatted into text_get_verify_code_count.
     */
    override fun showCountdown(curCount: Long) {
        (getView(R.id.id_activity_register_btn_send_verify_code) as Button?)?.setTextColor(ContextCompat.getColor(this, R.color.color_999999))
        (getView(R.id.id_activity_register_btn_send_verify_code) as Button?)?.text = getString(R.string.text_get_verify_code_count, curCount.toString() + "")
        (getView(R.id.id_activity_register_btn_send_verify_code) as Button?)?.isEnabled = false
        (getView(R.id.id_activity_register_btn_send_verify_code) as Button?)?.isClickable = false
    }

    /**
     * Reverses showCountdown by restoring the primary colour, the send label and clickability.
     */
    override fun onCountdownFinish() {
        (getView(R.id.id_activity_register_btn_send_verify_code) as Button?)?.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        (getView(R.id.id_activity_register_btn_send_verify_code) as Button?)?.text = getString(R.string.text_send_sms)
        (getView(R.id.id_activity_register_btn_send_verify_code) as Button?)?.isEnabled = true
        (getView(R.id.id_activity_register_btn_send_verify_code) as Button?)?.isClickable = true
    }

    /**
     * Registration success path. The long toast uses the application context rather than this
     * activity.
     */
    override fun onRegisterSuccess() {
        ToastUtils.makeText(AppContext.getContext(), resources.getString(R.string.text_register_success), Toast.LENGTH_LONG).show()
        // Returns the phone and password captured by the last registerSubmit as a RESULT_OK
        // intent.
        setResult(Activity.RESULT_OK, Intent().putExtra("phone", phone).putExtra("pwd", password))
        finish()
    }

    /**
     * Reads all four fields, validates them, then calls resetPassword or register depending on
     * tag. Any failure shows one toast and returns without calling the presenter.
     */
    private fun registerSubmit() {
        phone = (getView(R.id.id_activity_register_edit_phone) as EditText?)?.text.toString()
        password = (getView(R.id.id_activity_register_edit_password) as EditText?)?.text.toString()
        val affirmPwd: String? = (getView(R.id.id_activity_register_edit_affirm_password) as EditText?)?.text.toString()
        val smsCode: String? = (getView(R.id.id_activity_register_edit_code) as EditText?)?.text.toString()

        // The nested checks produce a context-to-message pair for the first rule that fails, or
        // null when all pass. The order is: empty phone, empty password, password shorter than 8,
        // and then, in registration mode only, empty confirmation, confirmation shorter than 8,
        // and mismatch.
        val validate = when (ValidateUtils.isEmpty2(phone)) {
            true -> AppContext.getContext() to resources.getString(R.string.text_please_input_phone)
            false -> when (ValidateUtils.isEmpty2(password)) {
                true -> AppContext.getContext() to resources.getString(R.string.text_please_input_pwd)
                // Length counts characters. "abc1234" (7) fails with text_pwd_min_length, while
                // "abc12345" (8) passes.
                false -> when ((password?.length ?: 0) < 8) {
                    true -> AppContext.getContext() to resources.getString(R.string.text_pwd_min_length)
                    // Reset mode has no confirmation field, so its true branch ends validation
                    // with null.
                    false -> when ("resetPwd" == tag) {
                        false -> when (ValidateUtils.isEmpty2(affirmPwd)) {
                            true -> AppContext.getContext() to resources.getString(R.string.text_please_input_affirm_pwd)
                            false -> when (affirmPwd!!.length < 8) {
                                true -> AppContext.getContext() to resources.getString(R.string.text_pwd_min_length)
                                false -> when (affirmPwd != password) {
                                    true -> AppContext.getContext() to resources.getString(R.string.text_verify_affirm_pwd)
                                    false -> null
                                }
                            }
                        }
                        true -> null
                    }
                }
            }
        }

        if (validate != null) {
            ToastUtils.showToast(validate.first, validate.second)
            return
        }

        // The SMS code is checked only after every password rule passes, so a user with several
        // mistakes sees them one at a time in this order.
        val vc = when (ValidateUtils.isEmpty2(smsCode)) {
            true -> AppContext.getContext() to resources.getString(R.string.text_please_input_sms_code)
            false -> null
        }

        if (vc != null) {
            ToastUtils.showToast(vc.first, vc.second)
            return
        }

        // Reset completes inside the lambda given to the presenter, which shows the reset toast,
        // returns phone and password as RESULT_OK and closes the screen. Registration instead
        // completes in onRegisterSuccess.
        if ("resetPwd" == tag) {
            mPresenter?.resetPassword(phone, password, smsCode, { t ->
                ToastUtils.makeText(AppContext.getContext(), resources.getString(R.string.text_reset_success), Toast.LENGTH_LONG).show()
                setResult(Activity.RESULT_OK, Intent().putExtra("phone", phone).putExtra("pwd", password))
                finish()
            })
        } else {
            // Registration requires the agreement box to be ticked. A missing checkbox yields null
            // and is treated like an unchecked one.
            val cb = getView(R.id.cb_checkbox) as CheckBox?
            when (cb?.isChecked) {
                true -> {
                }
                else -> {
                    ToastUtils.showToast(AppContext.getContext(), resources.getString(R.string.text_please_agree_protocol))
                    return
                }
            }
            // Null fields are replaced by empty strings before the call.
            mPresenter?.register(phone ?: "", password ?: "", smsCode ?: "")
        }
    }

    /**
     * Joins the tip text and five protocol titles into one string and marks each piece with its
     * own span, placed by cumulative lengths. With a 10-character tip and a 6-character first
     * title, the tip covers [0,10) and the first title [10,16), and each later title starts where
     * the previous one ended.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initProtocolText() {
        val gt = resources.getString(R.string.reg_protocol_tips)
        // 个人服务协议
        val p1 = resources.getString(R.string.reg_protocol1)
        // 个人隐秘协议
        val p2 = resources.getString(R.string.reg_protocol2)
        // 条例
        val p3 = resources.getString(R.string.delay_guarantee_protocol_1)
        // 理赔条例
        val p4 = resources.getString(R.string.delay_guarantee_protocol_2)
        // 缴纳须知
        val p5 = resources.getString(R.string.delay_guarantee_protocol_3)

        @SuppressLint("ClickableViewAccessibility")
        val text = SpannableString(gt + p1 + p2 + p3 + p4 + p5)
        val textSpannable = SpannableStringBuilder()
        textSpannable.append(text)

        // Tapping the tip text flips the agreement checkbox. A missing checkbox is left alone.
        textSpannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {//可点击
                val cb = getView(R.id.cb_checkbox) as CheckBox?
                cb?.isChecked = !(cb?.isChecked ?: false)
            }

            // The link keeps its colour but loses the default underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false//消除下划线
            }
        }, 0, gt.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The tip is grey and the titles take the primary colour from the last span, so the span
        // ranges must match the order of the concatenation.
        textSpannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.color_999999)), 0, gt.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Each title span reads its URL from SettingPreference under its own key: registrationUrl,
        // registrationPOLICY, tiaoLi, liPei or xuZhi. An empty value makes the tap do nothing.
        // Otherwise UrlActivity opens with the url and the matching title as titleName.
        textSpannable.setSpan(object : ClickableSpan() {

            override fun onClick(widget: View) {
                val url: String = SettingPreference.get("registrationUrl", "").toString()
                if (ValidateUtils.isEmpty2(url)) return
                val intent = Intent(this@RegisterActivity, UrlActivity::class.java)
                intent.putExtra("url", SettingPreference.get("registrationUrl", "").toString())
                intent.putExtra("titleName", p1)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false//消除下划线
            }

        }, gt.length, gt.length + p1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Second title, keyed by registrationPOLICY, starting right after the first title.
        textSpannable.setSpan(object : ClickableSpan() {

            override fun onClick(widget: View) {
                val url = SettingPreference.get("registrationPOLICY", "").toString()
                if (ValidateUtils.isEmpty2(url)) return
                val intent = Intent(this@RegisterActivity, UrlActivity::class.java)
                intent.putExtra("url", SettingPreference.get("registrationPOLICY", "").toString())
                intent.putExtra("titleName", p2)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }

        }, gt.length + p1.length, gt.length + p1.length + p2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Third title, keyed by tiaoLi.
        textSpannable.setSpan(object : ClickableSpan() {

            override fun onClick(widget: View) {
                val url = SettingPreference.get("tiaoLi", "").toString()
                if (ValidateUtils.isEmpty2(url)) return
                val intent = Intent(this@RegisterActivity, UrlActivity::class.java)
                intent.putExtra("url", SettingPreference.get("tiaoLi", "").toString())
                intent.putExtra("titleName", p3)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }

        }, gt.length + p1.length + p2.length, gt.length + p1.length + p2.length + p3.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Fourth title, keyed by liPei.
        textSpannable.setSpan(object : ClickableSpan() {

            override fun onClick(widget: View) {
                val url = SettingPreference.get("liPei", "").toString()
                if (ValidateUtils.isEmpty2(url)) return
                val intent = Intent(this@RegisterActivity, UrlActivity::class.java)
                intent.putExtra("url", SettingPreference.get("liPei", "").toString())
                intent.putExtra("titleName", p4)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }

        }, gt.length + p1.length + p2.length + p3.length, gt.length + p1.length + p2.length + p3.length + p4.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Last title, keyed by xuZhi, ending exactly at the end of the joined text.
        textSpannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = SettingPreference.get("xuZhi", "").toString()
                if (ValidateUtils.isEmpty2(url)) return
                val intent = Intent(this@RegisterActivity, UrlActivity::class.java)
                intent.putExtra("url", SettingPreference.get("xuZhi", "").toString())
                intent.putExtra("titleName", p5)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }

        }, gt.length + p1.length + p2.length + p3.length + p4.length, gt.length + p1.length + p2.length + p3.length + p4.length + p5.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Colours everything after the tip, which covers all five titles. LinkMovementMethod is
        // what passes taps to the ClickableSpans, and the transparent highlight hides the
        // selection colour that would otherwise show on a tapped link.
        textSpannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), gt.length, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        (getView(R.id.id_activity_register_protocol_text) as TextView?)?.movementMethod = LinkMovementMethod.getInstance()
        (getView(R.id.id_activity_register_protocol_text) as TextView?)?.text = textSpannable
        (getView(R.id.id_activity_register_protocol_text) as TextView?)?.highlightColor = ContextCompat.getColor(this, R.color.transparent)
    }
}

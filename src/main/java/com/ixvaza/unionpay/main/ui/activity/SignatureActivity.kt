/*
 * Collects a handwritten signature for the payment described by the PayRequest in the "request"
 * extra and passes it on to SignatureConfirmActivity. The stroke count lives in SignatureView's
 * shared static field and the click guard lives in the companion object, so both are reset in
 * initData and whenever the pad is cleared. Confirming needs at least 4 strokes and a non-null
 * image from saveSignature, which is stored in Constant.signatureImage. onActivityResult then
 * closes the screen, passes an OK result and its data back to the caller, or clears the pad after
 * a cancel.
 */
package com.ixvaza.unionpay.main.ui.activity

import android.content.Intent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.Constant
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.util.DebouncedClickListener
import com.ixvaza.unionpay.component.util.LogUtils2
import com.ixvaza.unionpay.main.repository.bean.request.PayRequest
import com.ixvaza.unionpay.main.ui.view.SignatureView
import com.ixvaza.unionpay.uikit.widget.ToastUtils

/**
 * 签名界面
 */
class SignatureActivity : BaseActivity() {

    companion object {

        private var TAG = "SignatureActivity"
        /**
         * Lives in the companion object, so every instance of this screen shares it, which is why
         * initData resets it.
         */
        private var confirmed = false//防点击标识符
    }

    var payRequest: PayRequest? = null
        private set
    var buyMember: Boolean? = false
        private set
    var phoneRecharge: Boolean? = false
        private set

    override fun getLayoutId(): Int = R.layout.signature_layout

    override fun initData() {

        setLeftButtonIcon(R.drawable.icon_nav_back)
        setCenterTitleText("签名")

        // The cast requires the caller to supply a PayRequest under "request".
        payRequest = intent.getSerializableExtra("request") as PayRequest
        buyMember = intent.getBooleanExtra("isBuyMember", false)
        phoneRecharge = intent.getBooleanExtra("isPhoneRecharge", false)

        confirmed = false
        findViewById<SignatureView>(R.id.signature_view)?.setSignaturePrompt(findViewById(R.id.signature_prompt))
        findViewById<TextView>(R.id.signature_cash)?.text = "\uFFE5"+payRequest?.money
        // Cleared so that strokes from an earlier signature do not count toward the minimum.
        SignatureView.strokeCount = 0
        findViewById<SignatureView>(R.id.signature_view)?.viewTreeObserver?.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {

            // The global layout listener is never removed, so this flag makes initSignature run
            // only on the first layout, once the view has a measured width and height.
            private var isFirstLayout = true
            override fun onGlobalLayout() {
                if (isFirstLayout) {
                    isFirstLayout = false
                    findViewById<SignatureView>(R.id.signature_view)?.let {
                        findViewById<SignatureView>(R.id.signature_view)?.measuredWidth?.let { it1 ->
                            findViewById<SignatureView>(R.id.signature_view)?.measuredHeight?.let { it2 ->
                                it.initSignature(it1, it2)
                            }
                        }
                    }
                }
            }
        })

    }

    override fun initListeners() {

        findViewById<TextView>(R.id.signature_cancel)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                confirmed = false
                SignatureView.strokeCount = 0
                findViewById<SignatureView>(R.id.signature_view)
                        ?.let {
                            it.clearSignature(findViewById<SignatureView>(R.id.signature_view)!!.measuredWidth,findViewById<SignatureView>(R.id.signature_view)!!.measuredHeight )
                        }
            }
        })

        findViewById<TextView>(R.id.signature_confirm)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {

                if (!confirmed) {

                    // For example, 3 strokes shows the toast and leaves the pad as drawn, while 4
                    // or more moves on.
                    if (SignatureView.strokeCount < 4) {
                        ToastUtils.showToast(AppContext.getContext(), "签名笔画太少，请返回重新签名")
                        return
                    }

                    // Set before the image is produced, so a second tap cannot start another
                    // confirm screen.
                    confirmed = true
                    Constant.signatureImage = findViewById<SignatureView>(R.id.signature_view)!!.saveSignature(20)

                    if (Constant.signatureImage == null) {
                        ToastUtils.showToast(AppContext.getContext(), "生成签名图片失败")
                        return
                    }

                    val intent = Intent(this@SignatureActivity, SignatureConfirmActivity::class.java)
                    intent.putExtra("request", payRequest)
                    intent.putExtra("isBuyMember", buyMember)
                    intent.putExtra("isPhoneRecharge", phoneRecharge)
                    // SignatureConfirmActivity uses the same request code 100 for its own next
                    // step. onActivityResult here acts on resultCode only.
                    startActivityForResult(intent,100)
                }
            }
        })
    }

    override fun readExtras() {}


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils2.info(TAG, "requestCode = " + requestCode + "resultCode = " + resultCode)
        // Code 3 closes this screen without setting a result. OK forwards the confirm screen's
        // data to the caller.
        if (resultCode == 3) {
            finish()
        }else if(resultCode == RESULT_OK){
            setResult(RESULT_OK, data)
            finish()
        }
        else if (resultCode == RESULT_CANCELED) {
            // A cancel, such as the back button on the confirm screen, resets the guard and the
            // stroke count and wipes the pad so the user can sign again.
            confirmed = false
            SignatureView.strokeCount = 0
            findViewById<SignatureView>(R.id.signature_view)!!
                    .let {
                        it.clearSignature(findViewById<SignatureView>(R.id.signature_view)!!.measuredWidth, findViewById<SignatureView>(R.id.signature_view)!!.measuredHeight)

                    }
        }
    }

}

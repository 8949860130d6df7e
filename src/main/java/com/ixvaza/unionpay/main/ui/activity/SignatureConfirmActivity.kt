/*
 * Shows the saved signature image and, on confirmation, starts SignatureDealingActivity with the
 * same PayRequest and flags it was given. Network availability is checked once in initData, and a
 * confirm tap is refused while it is false. Results with code 3 or RESULT_OK from the dealing
 * screen are passed straight back so SignatureActivity can close or forward them. The back button
 * returns RESULT_CANCELED, which makes SignatureActivity clear its pad.
 */
package com.ixvaza.unionpay.main.ui.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.Constant
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.util.DebouncedClickListener
import com.ixvaza.unionpay.component.util.LogUtils2
import com.ixvaza.unionpay.component.util.NetworkUtils
import com.ixvaza.unionpay.main.repository.bean.request.PayRequest
import com.ixvaza.unionpay.main.ui.view.SignatureView
import com.ixvaza.unionpay.uikit.widget.ToastUtils

/**
 * 确认签名
 */
class SignatureConfirmActivity : BaseActivity() {

    companion object {
        private var TAG = "SignatureConfirmActivity"
    }

    /**
     * Guards against starting the dealing screen twice from repeated taps.
     */
    private var confirming = false//防点击标识符
    /**
     * Read only once in initData, so a network change while the screen is open is not picked up.
     */
    private var available = false//网络是否可用
    private var payRequest: PayRequest? = null
    private var buyMember: Boolean? = false
    private var phoneRecharge: Boolean? = false

    /**
     * Forwards the extras exactly as received, so the dealing screen sees the same request and
     * flags.
     */
    private fun startDealing() {

        val intent = Intent(this, SignatureDealingActivity::class.java)
        intent.putExtra("request", payRequest)
        intent.putExtra("isBuyMember", buyMember)
        intent.putExtra("isPhoneRecharge", phoneRecharge)
        startActivityForResult(intent,100)
    }

    override fun getLayoutId(): Int = R.layout.signature_confirm_layout

    override fun initData() {

        setLeftButtonIcon(R.drawable.icon_nav_back)
        setCenterTitleText("确认签名")

        payRequest = intent.getSerializableExtra("request") as PayRequest
        buyMember = intent.getBooleanExtra("isBuyMember", false)
        phoneRecharge = intent.getBooleanExtra("isPhoneRecharge", false)

        available = NetworkUtils.isNetworkAvailable(this)


        try {
            // Reads the file named by Constant.SIGNATURE_FILE_NAME from the app's private storage.
            // If it is missing or unreadable, the error message is logged and shown as a toast,
            // and the image stays empty.
            val input = openFileInput(Constant.SIGNATURE_FILE_NAME)
            findViewById<ImageView>(R.id.signature_img)?.setImageBitmap(BitmapFactory.decodeStream(input))
            input.close()
        } catch (e: Exception) {
            LogUtils2.error(TAG, "Exception = " + e.message)
            ToastUtils.showToast(AppContext.getContext(), e.message)
        }

    }

    override fun initListeners() {
        findViewById<TextView>(R.id.signature_confirm_again)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {

                if (!available) {
                    ToastUtils.showToast(AppContext.getContext(), R.string.text_please_request_failure)
                    return
                }

                if (!confirming) {
                    confirming = true
                    // Uses the shared stroke count from SignatureView. Below 2 the count is reset
                    // and the same failure toast is shown instead of starting the deal.
                    if (SignatureView.strokeCount < 2) {
                        SignatureView.strokeCount = 0
                        ToastUtils.showToast(AppContext.getContext(), R.string.text_please_request_failure)
                        return
                    }
                    startDealing()
                }
                LogUtils2.info(TAG, " isAvailable = " + available + " isConfirm = " + confirming)
            }
        })

        findViewById<TextView>(R.id.signature_back)?.setOnClickListener(object :DebouncedClickListener(){
            override fun onSingleClick(v: View) {
                val intent = Intent()
                // SignatureActivity reacts to the RESULT_CANCELED code, not to this extra.
                intent.putExtra("signatured", false)
                setResult(RESULT_CANCELED,intent)
                finish()
            }
        })
    }

    override fun readExtras() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils2.info(TAG, "requestCode = " + requestCode + "resultCode = " + resultCode)
        // Any other result code leaves this screen open.
        if(resultCode == 3){
            setResult(3,data)
            finish()
        }
        else if(resultCode == RESULT_OK){
            setResult(RESULT_OK,data)
            finish()
        }
    }


}

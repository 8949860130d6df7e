/*
 * Collects a payment by QR code, with an optional amount chosen on SettingAmountActivty. Setting,
 * clearing or refreshing the amount makes SwipePresenter request or cancel a code pay. The
 * presenter answers through showPayUrl, closeCodePay and onCodePayResult, which show the code,
 * show the failure placeholder or open ResultOfDealActivity. Sliding up opens ScanningActivity
 * once camera permission is held, and the scanned text goes through requestCodePayWithExtra. The
 * fields noAmount and amount change together: noAmount is true exactly when amount is null, and
 * each reset path restores both along with the two labels.
 */
package com.ixvaza.unionpay.main.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Toast
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.base.BaseFragment
import com.ixvaza.unionpay.component.util.DebouncedClickListener
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.main.view.SwipeView
import com.ixvaza.unionpay.main.presenter.SwipePresenter
import com.ixvaza.unionpay.main.ui.listener.SlipGestureListener
import com.ixvaza.unionpay.main.ui.activity.ResultOfDealActivity
import com.ixvaza.unionpay.main.ui.activity.ScanningActivity
import com.ixvaza.unionpay.main.ui.activity.SettingAmountActivty
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import kotlinx.android.synthetic.main.fragment_code_collection_layout.*
import java.lang.ref.WeakReference

class CodeCollectionFragment : BaseFragment(),SwipeView{

    private var qrCodeBitmap: Bitmap? = null
    private var presenter: SwipePresenter? = null
    private var amount: String? = null
    private var remarks: String? = null
    /**
     * The three codes tell apart the amount screen (17), the camera permission prompt (7) and the
     * scanner (5) in the result callbacks below.
     */
    private val amountRequestCode = 17
    private val cameraPermissionRequestCode = 7
    private val scanRequestCode = 5
    /**
     * This flag decides whether a refresh cancels the code pay or requests it again with the
     * stored amount.
     */
    private var noAmount = true

    /**
     * The companion is named Factory, so callers write
     * CodeCollectionFragment.Factory.newInstance(). The arguments bundle stays empty.
     */
    companion object Factory {
        fun newInstance(): CodeCollectionFragment {
            val args = Bundle()
            val fragment = CodeCollectionFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_code_collection_layout

    override fun initViews(view: View) {
        setListeners()
    }

    override fun initPresenters() {
        this.presenter = SwipePresenter(this, WeakReference<SwipeView>(this))
        // The screen starts in the no-amount state, with the code pay cancelled under "UM".
        this.presenter?.cancelCodePay("UM")
        // The presenter observes this fragment's lifecycle. The !! depends on the assignment two
        // lines above.
        lifecycle.addObserver(presenter!!)
    }

    fun setListeners() {
        this.id_fragment_code_collection_setting_amount?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(view: View?) {
                // The button's label doubles as its state. While it reads the set-amount label, a
                // tap opens the amount screen. Otherwise the tap clears the amount, puts the label
                // back and cancels the code pay.
                if ("设置金额" == this@CodeCollectionFragment.id_fragment_code_collection_setting_amount?.text) {
                    this@CodeCollectionFragment.openActivityForResult(SettingAmountActivty::class.java, amountRequestCode)
                } else {
                    noAmount = true
                    amount = null
                    this@CodeCollectionFragment.id_fragment_code_collection_amount?.text = ""
                    this@CodeCollectionFragment.id_fragment_code_collection_setting_amount?.text = "设置金额"
                    this@CodeCollectionFragment.presenter?.cancelCodePay("UM")
                }
            }
        })

        this.id_fragment_code_collection_click_refresh?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(view: View?) {
                if (noAmount) {
                    this@CodeCollectionFragment.presenter?.cancelCodePay("UM")
                } else {
                    // A refresh resends the stored amount but passes null remarks, unlike the
                    // request made in onActivityResult.
                    this@CodeCollectionFragment.presenter?.requestCodePay(amount, null, "UM")
                }
            }

        })

        this.id_fragment_code_collection_up_slip_scan?.setOnTouchListener(object : SlipGestureListener(){
            override fun onSlideUp() {
                // Scanning needs an amount. Without one, a toast appears and nothing is launched.
                if (ValidateUtils.isEmpty2(amount)) {
                    ToastUtils.showToast(this@CodeCollectionFragment.mActivity, "请设置收款金额")
                    return
                }
                // When permission is missing, requestCameraPermission asks for it and returns
                // false. The scanner is then started from onRequestPermissionsResult once the user
                // grants it.
                if (this@CodeCollectionFragment.requestCameraPermission()) {
                    val intent = Intent(this@CodeCollectionFragment.mActivity, ScanningActivity::class.java)
                    intent.putExtra("albumAvailable", true)
                    this@CodeCollectionFragment.startActivityForResult(intent, scanRequestCode)
                }
            }
        })
    }


    private fun requestCameraPermission(): Boolean {
        // Any state other than PERMISSION_DENIED counts as granted.
        val hasObtainCameraPermission = !(ContextCompat.checkSelfPermission(this.mActivity , Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
        if (!hasObtainCameraPermission) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), cameraPermissionRequestCode)
            return false
        }

        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        try {
            // Only one permission was requested, so only the first result is read. An empty result
            // array, as from a dismissed prompt, starts nothing.
            if (requestCode == cameraPermissionRequestCode && grantResults.size > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val intent = Intent(this.mActivity, ScanningActivity::class.java)
                    intent.putExtra("albumAvailable", true)
                this@CodeCollectionFragment.startActivityForResult(intent, scanRequestCode)
                }

            }
        }catch (e: Exception){

        }

    }

    override fun showPayUrl(qRCodeAddress: String) {
        this.id_fragment_code_collection_load_fali?.visibility = View.GONE
        this.id_fragment_code_collection_code_view?.visibility = View.VISIBLE
        // Builds a 400×400 code image with the app drawable embedded. The bitmap is held until
        // closeCodePay drops it.
        qrCodeBitmap = CodeUtils.createImage(qRCodeAddress, 400, 400,
                BitmapFactory.decodeResource(this.resources, R.drawable.icon_code_collection_cloud_pay))
        this.id_fragment_code_collection_code_view.setImageBitmap(qrCodeBitmap)
    }

    override fun closeCodePay() {
        // The failure placeholder replaces the code image.
        this.id_fragment_code_collection_load_fali?.visibility = View.VISIBLE
        this.id_fragment_code_collection_code_view?.visibility = View.GONE
        qrCodeBitmap = null
    }

    override fun onCodePayResult(isSuccess: Boolean, money: String?, result: String?) {
        val intent = Intent(this.mActivity, ResultOfDealActivity::class.java)
        // The result screen gets rescode "00" on success and "02" otherwise, along with the money
        // and result text. Only a success resets the amount state, so after a failure the amount
        // and code remain for another try.
        intent.putExtra("rescode", if (isSuccess) "00" else "02")
        intent.putExtra("money", money)
        intent.putExtra("result", result)
        startActivity(intent)
        if (isSuccess) {
            noAmount = true
            amount = null
            this.id_fragment_code_collection_amount?.text = ""
            this.id_fragment_code_collection_setting_amount?.text = "设置金额"
            this.presenter?.cancelCodePay("UM")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == amountRequestCode && resultCode == Activity.RESULT_OK) {
            // Missing extras become "". An empty amount then takes the reset branch, which sets
            // amount back to null so the noAmount rule still holds.
            amount = data?.getStringExtra("amount")?: ""
            remarks = data?.getStringExtra("remarks")?: ""

            if (ValidateUtils.isEmpty2(amount)) {
                noAmount = true
                amount = null
                this.id_fragment_code_collection_amount?.text = ""
                this.id_fragment_code_collection_setting_amount?.text = "设置金额"
                this.presenter?.cancelCodePay("UM")
            } else {
                noAmount = false
                this.id_fragment_code_collection_setting_amount?.text = "清除金额"
                val amountView = this.id_fragment_code_collection_amount
                if (amountView != null) {
                    val string = resources.getString(R.string.text_collection_amount)
                    // The amount string is inserted into the text_collection_amount format
                    // resource and shown under the code.
                    val finalString = String.format(string, amount)
                    amountView.text = finalString
                }
                this.presenter?.requestCodePay(amount, remarks, "UM")
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == scanRequestCode) {
            val bundle = data?.extras
            // Only a successful scan with non-empty content starts a payment, sending the amount,
            // the scanned text and the remarks under "UC". A failed scan shows a long toast, and
            // any other result type is ignored.
            if (bundle != null && bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                val scanContent = bundle.getString(CodeUtils.RESULT_STRING)
                if (!ValidateUtils.isEmpty2(scanContent))
                    this.presenter?.requestCodePayWithExtra(amount, scanContent, remarks, "UC")
            } else if (bundle != null && bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                ToastUtils.makeText(AppContext.getContext(), getString(R.string.text_analytic_qr_code_fail), Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onDestroyView() {
        // The presenter's cacheObservables runs before the base class tears down the view.
        this.presenter?.cacheObservables()
        super.onDestroyView()
    }
}

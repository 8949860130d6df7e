/*
 * Collects a settlement bank card for merchant authentication: card number, opening bank,
 * sub-branch and a photo of the card front. A number can come from the camera recognizer through
 * ocrCallback, from recognition results delivered to onBankCardOcrResult, or from typing. Each
 * non-empty number goes to queryCardBin, and the answer fills the bank field in onCardBinResult.
 * submitBindCard validates the form and hands it to AuthPresenter, and onSubmitSuccess updates the
 * stored user and moves to AuthShopActivity. CardCapturePresenter receives the recognizer's
 * events, countdown ticks, resume and pause calls and activity results.
 */
package com.ixvaza.unionpay.mine.ui.activity.auth

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.Constant
import com.ixvaza.unionpay.component.util.BitmapUtils
import com.ixvaza.unionpay.component.util.DebouncedClickListener
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.kernel.data.storage.UserPreference
import com.ixvaza.unionpay.mine.view.AuthSubmitListener
import com.ixvaza.unionpay.mine.view.AuthView
import com.ixvaza.unionpay.mine.view.BankCardView
import com.ixvaza.unionpay.mine.view.CardBinView
import com.ixvaza.unionpay.mine.presenter.AuthPresenter
import com.ixvaza.unionpay.mine.presenter.CardCapturePresenter
import com.ixvaza.unionpay.mine.repository.bean.CardBin
import com.ixvaza.unionpay.mine.repository.bean.response.BankCardOCRResult
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import dalravex.bankcard.BankManager
import dalravex.bankcard.DataCallBack
import dalravex.bankcard.EXBankCardInfo
import java.io.File
import java.lang.ref.WeakReference
import java.util.HashMap

class BindSettlementCardActivity : AuthBaseActivity(), AuthView, BankCardView, CardBinView, AuthSubmitListener {

    /**
     * Forwards the tick to the capture controller; before initData has created it the call does
     * nothing.
     */
    override fun onCountdownTick(millisUntilFinished: Long) {
        ocrController?.onTick(millisUntilFinished)
    }

    /**
     * Last number taken from recognition, or "" after clearCardNum; submitBindCard compares the
     * typed number against it to choose the change flag.
     */
    var cardNum: String? = null
    /**
     * Bank name from the latest BIN lookup, compared with the bank field at submit time together
     * with cardNum.
     */
    private var bankName: String? = null

    /**
     * Path of the card-front photo to upload; null or empty makes submitBindCard stop with the
     * upload prompt, and a failed save or resetPositivePhoto sets it to "".
     */
    var positivePhotoPath: String? = null

    /**
     * 1 unless the launching intent passes another "authType"; 2 selects the picture-status branch
     * in onSubmitSuccess, and the value is also sent with the upload.
     */
    private var authType: Int = 1

    var presenter: AuthPresenter? = null
        private set
    var ocrController: CardCapturePresenter? = null
        private set

    /**
     * A null result sets bankName to null and empties the bank field.
     */
    override fun onCardBinResult(result: CardBin?) {
        bankName = result?.bankname
        val edtSettlementBank = getView(R.id.id_activity_auth_opening_bank) as EditText?
        edtSettlementBank?.setText(result?.bankname)
    }

    /**
     * cardNum is overwritten even by a null or empty number, but only a non-empty one fills the
     * field and starts the BIN lookup.
     */
    override fun onBankCardOcrResult(result: BankCardOCRResult?) {
        cardNum = result?.cardNum
        if(ValidateUtils.isEmpty2(cardNum)){
            return
        }
        val edtSettlementNum = getView(R.id.id_activity_auth_settlement_card_num) as EditText?
        edtSettlementNum?.setText(cardNum)
        presenter?.queryCardBin(cardNum)
    }

    private var viewCache: HashMap<Int, View>? = null

    val requestCode: Int
        get() = 2

    override fun getLayoutId(): Int {
        return R.layout.activity_auth_bind_settlement_card
    }

    /**
     * Reads authType, creates the capture controller, then configures the shared BankManager
     * recognizer: no custom view, no logo, no photo display, automatic flash and portrait-only
     * recognition.
     */
    override fun initData() {
        authType = intent.getIntExtra("authType", 1)

        ocrController = CardCapturePresenter(this)

        BankManager.getInstance().setView(null)
        BankManager.getInstance().showLogo(false)
        BankManager.getInstance().setShowPhoto(false)
        BankManager.getInstance().setAutoFlash(true)
        BankManager.getInstance().setRecoSupportOrientation(BankManager.supportOrientations.onlyPortrait);
    }

    override fun initListeners() {
        // Both the card-front image and the scan icon start the same recognition, and only when
        // checkPermissions returns true.
        val imgIdBankPositive = getView(R.id.id_activity_auth_bank_positive) as ImageView?
        imgIdBankPositive?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View?) {
                if (checkPermissions()) {
                    ocrController?.recognizeCard()
                }
            }
        })
        val imgScanCode = getView(R.id.id_activity_auth_scan_code) as ImageView?
        imgScanCode?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View?) {
                if (checkPermissions()) {
                    ocrController?.recognizeCard()
                }
            }
        })
        val btBindSettlementCardSubmit = getView(R.id.id_activity_auth_bind_settlement_card_button) as Button?
        btBindSettlementCardSubmit?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View?) {
                submitBindCard()
            }
        })

        // 结算卡号，失焦
        val edtSettlementNum = getView(R.id.id_activity_auth_settlement_card_num) as EditText?

        edtSettlementNum?.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                // Leaving the number field with a non-empty entry triggers a BIN lookup, so the
                // bank field follows manual edits; an empty entry is skipped.
                val settlementCard = edtSettlementNum?.text?.toString()
                if (!ValidateUtils.isEmpty2(settlementCard)) {
                    presenter?.queryCardBin(edtSettlementNum?.text?.toString() ?: "")
                }
            }
        }
    }

    /**
     * Called once the presenter reports a successful upload. Every path that reaches the end
     * finishes this screen; the two early returns after the parse-error toast keep it open.
     */
    override fun onSubmitSuccess() {
        if (authType == 2) {
            val user = UserPreference.getUser()
            val merPictureStatusList = UserPreference.getUser().pictureStatus
            if (ValidateUtils.isEmpty2(merPictureStatusList)) {
                ToastUtils.showToast(AppContext.getContext(), "打回信息解析有误")
                return
            }
            // Drops the entry "2", joins the rest and strips every comma, so the stored value is
            // the remaining codes run together: ["2","3"] becomes ",3" and then "3", while
            // ["3","4"] would become "34".
            merPictureStatusList?.remove("2")
            var sting = StringBuffer()
            if (merPictureStatusList != null) {
               for (merPictureStatus in merPictureStatusList){
                   sting.append(","+merPictureStatus)
               }
            }

            user?.merPictureStatus = sting.toString().replace(",","")
            UserPreference.putUser(user)
            // An empty list after removal only shows the success toast; otherwise the list must
            // start with "3" to open AuthShopActivity with authType 2.
            if (ValidateUtils.isEmpty2(merPictureStatusList)) {
                ToastUtils.showToast(AppContext.getContext(), R.string.text_apply_success)
            } else {
                if (merPictureStatusList?.get(0) == "3") {
                    val intent = Intent(this, AuthShopActivity::class.java)
                    intent.putExtra("authType", 2)
                    startActivity(intent)
                } else {
                    ToastUtils.showToast(AppContext.getContext(), "打回信息解析有误")
                    return
                }
            }
        } else {
            // Any authType other than 2 stores merStatus 7 on the user and continues to
            // AuthShopActivity with the same authType.
            val user = UserPreference.getUser()
            user?.merStatus = 7
            UserPreference.putUser(user)
            ToastUtils.showToast(AppContext.getContext(), R.string.text_auth_add_success)
            val intent = Intent(this, AuthShopActivity::class.java)
            intent.putExtra("authType", authType)
            startActivity(intent)
        }

        finish()
    }

    override fun onViewPause() {
        ocrController?.onCameraOpened()
    }

    override fun onViewResume() {
        ocrController?.onStart()
    }

    /**
     * The activity is passed once directly and four times as weak references; the presenter is
     * also registered as an observer of this activity's lifecycle.
     */
    override fun initPresenters() {
        presenter = AuthPresenter(
            this,
            WeakReference(this),
            WeakReference(this),
            WeakReference(this),
            WeakReference(this)
        )
        lifecycle.addObserver(presenter!!)
    }

    override fun startRecognition() {
        ocrController?.recognizeCard()
    }

    fun getView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        // A view is looked up once by id and then served from the cache; a missing view is not
        // cached.
        return viewCache!![id] ?: findViewById<View>(id)?.apply {
            viewCache!![id] = this
        }
    }

    /**
     * Shows the chosen photo, decoded with rotation correction, as the card front, keeps its path
     * for upload and hands the file to the presenter for card recognition.
     */
    fun showPositivePhoto(uploadPhotoPath: String) {
        val srcFile = File(uploadPhotoPath)
        val bitmap = BitmapUtils.decodeRotatedFile(srcFile)
        positivePhotoPath = uploadPhotoPath
        val imgIdBankPositive = getView(R.id.id_activity_auth_bank_positive) as ImageView?
        imgIdBankPositive?.setImageBitmap(bitmap)
        imgIdBankPositive?.setScaleType(ImageView.ScaleType.FIT_XY)
        presenter?.recognizeBankCard(srcFile)

    }

    /**
     * Reads the three fields and stops at the first failing check, in this order: empty number,
     * bad check digit, empty bank, empty sub-branch, missing photo. The local cardNum and bankName
     * shadow the fields of the same names.
     */
    fun submitBindCard() {
        val cardNum = (getView(R.id.id_activity_auth_settlement_card_num) as EditText?)?.text.toString()
        val bankName = (getView(R.id.id_activity_auth_opening_bank) as EditText?)?.text.toString()
        val subBranch = (getView(R.id.id_activity_auth_opening_subbranch) as EditText?)?.text.toString()
        when {
            ValidateUtils.isEmpty2(cardNum) -> ToastUtils.showToast(this, R.string.text_please_input_settlement_card)
            !ValidateUtils.isCardCheckDigitValid(cardNum) -> ToastUtils.showToast(
                this,
                R.string.text_please_input_correct_card_num
            )
            ValidateUtils.isEmpty2(bankName) -> ToastUtils.showToast(this, R.string.text_please_input_opening_bank)
            ValidateUtils.isEmpty2(subBranch) -> ToastUtils.showToast(this, R.string.text_please_input_subbranch)
            ValidateUtils.isEmpty2(positivePhotoPath) -> ToastUtils.showToast(this, R.string.text_please_upload_positive_card)
            else -> {
                // The change flag is "" only when the typed number and bank both equal the
                // recognized cardNum and looked-up bankName; editing either field after
                // recognition sends "2".
                presenter?.uploadSettlementInfo(
                    cardNum,
                    bankName,
                    subBranch,
                    authType,
                    if (cardNum == this.cardNum && bankName == this.bankName) "" else "2",
                    File(positivePhotoPath),
                )
            }
        }
    }

    /**
     * After this, any non-empty typed number differs from cardNum, so the next upload sends "2".
     */
    override fun clearCardNum() {
        cardNum = ""
    }

    /**
     * Receives the BankManager recognizer's events; each one is first forwarded to the capture
     * controller, and a success also updates this screen.
     */
    private val ocrCallback: DataCallBack = object : DataCallBack {
        override fun onRecSuccess(type: Int, result: EXBankCardInfo?) {
            ocrController?.onRecSuccess(type, result)

            // Stored even when null or empty, which is why the number field is only filled under
            // the check below.
            cardNum = result?.strNumbers
            val bmp = result?.fullImage

            if (bmp != null) {
                // The full capture is saved under Constant.IMAGE_DIR as yz_ followed by the
                // current milliseconds and .jpg; if saving fails the path becomes "", the image is
                // not shown and submit asks for a photo again.
                positivePhotoPath = Constant.IMAGE_DIR + String.format("yz_%d.jpg", System.currentTimeMillis())
                if (!BitmapUtils.saveBitmap(bmp, positivePhotoPath)) {
                    positivePhotoPath = ""
                } else {
                    val imgIdBankPositive = getView(R.id.id_activity_auth_bank_positive) as ImageView?
                    imgIdBankPositive?.setImageBitmap(bmp)
                }
            }

            if (!ValidateUtils.isEmpty2(cardNum)) {
                val edtSettlementNum = getView(R.id.id_activity_auth_settlement_card_num) as EditText?
                edtSettlementNum?.setText(cardNum)
                presenter?.queryCardBin(cardNum)
            }
        }

        override fun onRecFailed(reason: Int, bitmap: Bitmap?) {
            ocrController?.onRecFailed(reason, bitmap)
        }

        override fun onCameraDenied() {
            ocrController?.onCameraDenied()
        }

        override fun onRecCanceled(type: Int) {
            ocrController?.onRecCanceled(type)
        }
    }

    fun getOcrCallback(): DataCallBack {
        return ocrCallback
    }

    /**
     * Restores the placeholder image and clears the path, so submit requires a new card photo.
     */
    fun resetPositivePhoto() {
        val imgIdPathPositive = getView(R.id.id_activity_auth_bank_positive) as ImageView?
        imgIdPathPositive?.setImageResource(R.drawable.icon_auth_bank_positive)
        positivePhotoPath = ""
    }

    /**
     * After the base handling, every result is also handed to the capture controller.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ocrController?.onActivityResult(requestCode, resultCode, data)
    }

}

package com.ixvaza.unionpay.mine.presenter

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import com.ixvaza.unionpay.component.common.Constant
import com.ixvaza.unionpay.component.util.BitmapUtils
import com.ixvaza.unionpay.component.util.PhotoUtils
import com.ixvaza.unionpay.mine.ui.activity.auth.BindSettlementCardActivity
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import dalravex.bankcard.BankManager
import dalravex.bankcard.EXBankCardInfo
import java.io.File

/**
 * The bank-card capture of the settlement screen: the OCR engine scans the card; when it reads
 * nothing, a photo of the card is taken instead and the server reads that.
 */
class CardCapturePresenter(private val activity: BindSettlementCardActivity) {

    private val photoRequestCode = 20
    private var photoPath = ""

    fun recognizeCard() {
        BankManager.getInstance().recognize(activity.getOcrCallback(), activity)
    }

    private fun takePhoto() {
        val fileName = String.format("yz_%d.jpg", System.currentTimeMillis())
        // The timestamped name, e.g. "yz_1234.jpg", gives each retake a new file.
        photoPath = File(Constant.IMAGE_DIR, fileName).path
        PhotoUtils.takePhoto(activity, Constant.IMAGE_DIR, fileName, photoRequestCode)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes are not this presenter's.
        if (requestCode != photoRequestCode) return
        // The photo is downsampled to 640x960 and written back over itself. If the save fails, the
        // slot is reset, as for a cancel.
        if (resultCode == Activity.RESULT_OK
                && BitmapUtils.saveBitmap(BitmapUtils.decodeSampledFile(photoPath, 640, 960), photoPath)) {
            activity.showPositivePhoto(photoPath)
        } else {
            activity.resetPositivePhoto()
        }
    }

    /** The screen shows a scan's number and photo itself. */
    fun onRecSuccess(type: Int, result: EXBankCardInfo?) {
    }

    fun onRecFailed(reason: Int, bitmap: Bitmap?) {
        ToastUtils.showToast(activity, "未能识别银行卡，请拍照上传")
        // A failed scan goes straight to the camera, so the server can still read the card.
        takePhoto()
    }

    fun onCameraDenied() {
        ToastUtils.showToast(activity, "无法打开相机，请检查相机权限")
    }

    fun onRecCanceled(type: Int) {
    }

    /** No SMS code is sent on this screen, so no countdown is shown. */
    fun onTick(millisUntilFinished: Long) {
    }

    fun onCameraOpened() {
    }

    fun onStart() {
    }
}

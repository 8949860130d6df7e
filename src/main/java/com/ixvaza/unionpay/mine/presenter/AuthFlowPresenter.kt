package com.ixvaza.unionpay.mine.presenter

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Parcelable
import com.ixvaza.unionpay.component.common.Constant
import com.ixvaza.unionpay.component.util.BitmapUtils
import com.ixvaza.unionpay.component.util.PhotoUtils
import com.ixvaza.unionpay.mine.ui.activity.auth.RealAuthentication
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import dalravex.cardrec.CardInfo
import dalravex.cardrec.RecCardManager
import dalravex.cardrec.Status
import java.io.File

/**
 * The ID-card capture of the real-name screen: side 0 scans the card with the OCR engine, side 1
 * (front) and 2 (back) take a photo that the server reads.
 */
class AuthFlowPresenter(private val activity: RealAuthentication) {

    private val photoRequestCode = 10 // + side: front 11, back 12
    /**
     * Holds the path of the photo in flight. Only one capture works at a time, because a second
     * start overwrites the path before the first result returns.
     */
    private var photoPath = ""

    fun startRecognize(side: Int) {
        // Side 0's results come back through activity.recCallback, not through onActivityResult.
        if (side == 0) {
            RecCardManager.getInstance().recognize(activity.recCallback, activity, RecCardManager.cardType.DALRAVEXCardTypeIDCARD)
            return
        }
        // For example, side 1 at 1234 ms gives "zm_1234.jpg". Any side other than 1 uses the fm_
        // prefix.
        val fileName = String.format(if (side == 1) "zm_%d.jpg" else "fm_%d.jpg", System.currentTimeMillis())
        photoPath = File(Constant.PHOTO_DIR, fileName).path
        PhotoUtils.takePhoto(activity, Constant.PHOTO_DIR, fileName, photoRequestCode + side)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val side = requestCode - photoRequestCode
        // Codes outside 11 and 12 belong to other requests and are ignored; for example, 13 gives
        // side 3.
        if (side != 1 && side != 2) return
        // The photo is shrunk in place before it is shown and uploaded.
        if (resultCode == Activity.RESULT_OK
                && BitmapUtils.saveBitmap(BitmapUtils.decodeSampledFile(photoPath, 640, 960), photoPath)) {
            activity.handlePhotoResult(side, photoPath)
        } else {
            // A cancelled capture or a failed save clears that side, so no unsized photo is shown.
            activity.resetPhoto(side)
        }
    }

    /** The screen shows a scan's fields itself. */
    fun onRecSuccess(status: Status?, info: CardInfo?) {
    }

    fun onRecParticularSuccess(status: Status?, info: Parcelable?) {
    }

    fun onRecCanceled(status: Status?) {
    }

    /** A scan that read nothing leaves the photo buttons, whose photos the server reads. */
    fun onRecFailed(status: Status?, bitmap: Bitmap?) {
        ToastUtils.showToast(activity, "未能识别证件，请拍照上传")
    }

    fun onCameraDenied() {
        ToastUtils.showToast(activity, "无法打开相机，请检查相机权限")
    }

    /** No SMS code is sent on this screen, so no countdown is shown. */
    fun onCountdown(seconds: Long) {
    }

    fun onViewResume() {
    }

    fun onViewPause() {
    }
}

/*
 * Runs a liveness check by launching LiveDetectActivity and returns the captured face picture to
 * its caller. The caller supplies the save path in the "facePecognitionPath" extra. On a passing
 * check the picture is saved there and the same extra is returned with RESULT_OK. Failed attempts
 * go through countFailureAndPrompt, which from the second failure on offers a manual route that
 * also returns RESULT_OK, but with an empty path.
 */
package com.ixvaza.unionpay.mine.ui.activity.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.livedetect.utils.FileUtils
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.common.dialog.AuthNavigator
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.util.BitmapUtils
import com.ixvaza.unionpay.component.util.DebouncedClickListener
import com.ixvaza.unionpay.component.util.LogUtils2
import com.ixvaza.unionpay.mine.ui.activity.LiveDetectActivity
import com.ixvaza.unionpay.uikit.widget.ConfirmDialog
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import java.util.HashMap

/**
 * 人脸识别页面
 */
class FaceRecognitionActivity : BaseActivity() {
    private var viewCache: HashMap<Int, View>? = null

    private val tag = "FaceRecognitionActivity"
    /**
     * Request code used by both startRecognition and the button listener, and matched in
     * onActivityResult.
     */
    val requestCode = 150
    /**
     * Save target read from the launching intent; set to "" when saving the face picture fails, so
     * the caller then receives an empty path.
     */
    private var photoPath: String? = ""
    /**
     * Counts failures for the lifetime of this screen; nothing here resets it.
     */
    private var retryCount: Int = 0
    private var maxRetryCount = 2

    override fun getLayoutId(): Int {
        return R.layout.activity_face_recognition
    }

    override fun initViews() {
        setCenterTitleText(R.string.face_text)
        setLeftButtonIcon(R.drawable.icon_nav_back)
    }

    fun getViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = java.util.HashMap()
        }
        return viewCache!![id] ?: findViewById<View>(id)?.apply {
            viewCache!![id] = this
        }
    }

    override fun initListeners() {

        val startLivingBtn = getViewById(R.id.start_living) as Button?
        startLivingBtn?.setOnClickListener(liveDetectListener)
    }

    override fun readExtras() {
        photoPath = intent.getStringExtra("facePecognitionPath")
    }

    /**
     * 跳转活体检测
     */
    override fun startRecognition() {
        val intent = Intent(this, LiveDetectActivity::class.java)
        val bundle = Bundle()
        intent.putExtras(bundle)
        startActivityForResult(intent, requestCode)
    }

    /**
     * The first failure returns silently. Every later one (retryCount 2, 3, …) shows the dialog
     * again, since the counter keeps rising. Confirm closes the screen with RESULT_OK and an empty
     * path; cancel only dismisses the dialog, so the user can try again.
     */
    private fun countFailureAndPrompt() {
        retryCount++
        if (retryCount < maxRetryCount) {
            return
        }
        AuthNavigator.BindDeviceDialog.showConfirmDialog(
            this,
            "提示",
            "人脸识别失败超过${maxRetryCount}次，是否转人工",
            "转人工",
            true,
            object : ConfirmDialog.ConfirmDialogCallback() {
                override fun onConfirm(dialog: ConfirmDialog) {
                    super.onConfirm(dialog)
                    dialog.dismiss()
                    setResult(Activity.RESULT_OK,
                        Intent().putExtra("facePecognitionPath", ""))
                    finish()
                }

                override fun onCancel(dialog: ConfirmDialog?) {
                    super.onCancel(dialog)
                    dialog?.dismiss()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK answer to this request code is handled; a cancelled detection is
        // ignored and not counted as a failure.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            val b = data?.getBundleExtra("result")
            if (b != null) {
                val mMove = b.getString("mMove")
                val mRezion = b.getString("mRezion")
                val isLivePassed = b.getBoolean("check_pass")
                val results = b.getByteArray("pic_result")
                LogUtils2.debug(tag, " isLivePassed= $isLivePassed")
                // The check must pass and carry picture bytes. These are decoded at scale 1 and
                // saved to photoPath, and a failed save still returns RESULT_OK, with an empty
                // path.
                if (isLivePassed && results != null) {
                    LogUtils2.debug(tag, " picbyte = " + results!!.size)
                    val bitmap = FileUtils.getBitmapByBytesAndScale(results!!, 1)
                    if (bitmap != null) {
                        if (!BitmapUtils.saveBitmap(bitmap, photoPath)) {
                            this@FaceRecognitionActivity.photoPath=""
                        }
                        setResult(Activity.RESULT_OK,
                            Intent().putExtra("facePecognitionPath", photoPath))
                        finish()

                    } else {
                        ToastUtils.showToast(this@FaceRecognitionActivity, "活体图片生成失败")
                        countFailureAndPrompt()
                    }
                } else {
                    ToastUtils.showToast(this@FaceRecognitionActivity, "活体检测失败")
                    countFailureAndPrompt()
                }
            } else {
                // A result without the "result" bundle counts as a failure, with no toast.
                countFailureAndPrompt()
            }
        }
    }

    /**
     * Same launch as startRecognition, but only after checkPermissions returns true, and guarded
     * against repeated taps.
     */
    private var liveDetectListener = object : DebouncedClickListener() {
        override fun onSingleClick(v: View) {
            if (checkPermissions()) {
                val intent = Intent(this@FaceRecognitionActivity, LiveDetectActivity::class.java)
                val bundle = Bundle()
                intent.putExtras(bundle)
                startActivityForResult(intent, requestCode)
            }
        }
    }
}

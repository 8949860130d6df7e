package com.ixvaza.unionpay.mine.ui.activity.auth

import android.app.Activity
import android.content.Intent
import android.view.View
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.Constant
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.util.DebouncedClickListener
import com.ixvaza.unionpay.kernel.data.storage.UserPreference
import com.ixvaza.unionpay.mine.presenter.AuthPresenter
import com.ixvaza.unionpay.mine.view.AuthFaceView
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import java.io.File
import java.lang.ref.WeakReference

/**
 * The last authentication step: a face photo from the liveness check, or, when the user gives up
 * on it, a request for manual review.
 */
class AuthFaceActivity : BaseActivity(), AuthFaceView {

    private val faceRequestCode = 1
    private var presenter: AuthPresenter? = null
    /**
     * Remembers which request was sent, so onAuthSuccess knows which status to save.
     */
    private var manualReview = false

    override fun getLayoutId(): Int = R.layout.activity_auth_face

    override fun initViews() {
        setCenterTitleText(R.string.face_text)
        setLeftButtonIcon(R.drawable.icon_nav_back)
    }

    override fun initListeners() {
        findViewById<View>(R.id.id_activity_auth_face_start)!!.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View?) {
                val intent = Intent(this@AuthFaceActivity, FaceRecognitionActivity::class.java)
                // A new file name for each attempt, so an earlier photo is not overwritten.
                intent.putExtra("facePecognitionPath", File(Constant.PHOTO_DIR, "face_${System.currentTimeMillis()}.jpg").path)
                startActivityForResult(intent, faceRequestCode)
            }
        })
    }

    override fun initPresenters() {
        // Held weakly, so the presenter does not keep a finished activity alive.
        presenter = AuthPresenter(this, WeakReference<AuthFaceView>(this))
        lifecycle.addObserver(presenter!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancel or any other result changes nothing; the user can try again.
        if (requestCode != faceRequestCode || resultCode != Activity.RESULT_OK) return
        // An empty path: the user chose manual review, or the face photo could not be saved.
        val path = data?.getStringExtra("facePecognitionPath")
        manualReview = path.isNullOrEmpty()
        // File(path) is only reached when the path is not empty.
        if (manualReview) presenter?.submitManualReview() else presenter?.uploadFile(File(path))
    }

    override fun onAuthSuccess(msg: String?) {
        // A passed face check completes the authentication (5); manual review leaves it in review (3).
        val user = UserPreference.getUser()
        user?.merStatus = if (manualReview) 3 else 5
        UserPreference.putUser(user)
        ToastUtils.showToast(this, R.string.text_auth_add_success)
        finish()
    }

    override fun onAuthFailure(msg: String?) {
        ToastUtils.showToast(this, msg ?: getString(R.string.text_please_request_failure))
    }
}

package com.ixvaza.unionpay.mine.ui.activity.auth

import android.content.Intent
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseActivity

/**
 * Base of the three authentication steps: the title of the step, and the step a user asked for
 * before the camera permissions were granted.
 */
abstract class AuthBaseActivity : BaseActivity() {

    /**
     * The step, by the codes of User.pictureStatus: 1 real name, 2 settlement card, 3 shop.
     */
    open fun getAuthType(): Int = 2

    /**
     * Runs the step that was waiting for the permissions of isStepChecked().
     */
    open fun dispatchStep() {
    }

    /**
     * Hooks that run after the base resume and pause, for steps that need them.
     */
    open fun onViewResume() {
    }

    open fun onViewPause() {
    }

    /**
     * True if camera and storage are granted; otherwise asks for them and dispatchStep follows
     * the grant.
     */
    fun isStepChecked(): Boolean = checkPermissions()

    /**
     * Runs once the permissions are granted and resumes the step the user asked for.
     */
    override fun startRecognition() {
        dispatchStep()
    }

    fun startForResult(cls: Class<*>, requestCode: Int) {
        startActivityForResult(Intent(this, cls), requestCode)
    }

    override fun initViews() {
        // Any code other than 1 or 3 gets the settlement-card title, matching the default 2.
        setCenterTitleText(when (getAuthType()) {
            1 -> R.string.text_auth_real
            3 -> R.string.text_auth_shop
            else -> R.string.text_auth_settlement_card
        })
        setLeftButtonIcon(R.drawable.icon_nav_back)
    }

    override fun onResume() {
        super.onResume()
        onViewResume()
    }

    override fun onPause() {
        super.onPause()
        onViewPause()
    }
}

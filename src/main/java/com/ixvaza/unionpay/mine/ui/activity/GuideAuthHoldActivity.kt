/*
 * Shows a full-screen permission guide image that draws under the status bar, and returns
 * RESULT_OK to its caller once the user taps the confirm image.
 */
package com.ixvaza.unionpay.mine.ui.activity

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.util.DebouncedClickListener

/**
 * 权限引导
 *
 */
class GuideAuthHoldActivity : AppCompatActivity() {

    /**
     * Does nothing below KitKat; Lollipop and later get a transparent bar that the layout extends
     * under, while KitKat only gets a translucent bar.
     */
    private fun setTransparentStatusBar(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = activity.window
                val decorView = window.decorView
                // Without this flag the window ignores statusBarColor, so the transparent colour
                // set below would not apply.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                //两个 flag 要结合使用，表示让应用的主体内容占用系统状态栏的空间
                val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                decorView.systemUiVisibility = option
                window.statusBarColor = Color.TRANSPARENT
            } else {
                // KitKat has no statusBarColor, so a translucent status flag is added to the
                // window attributes instead.
                val window = activity.window
                val attributes = window.attributes
                val flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                attributes.flags = attributes.flags or flagTranslucentStatus
                window.attributes = attributes
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_guide_auth_hold)
        setTransparentStatusBar(this)
        val mEnterToKnowView = findViewById<ImageView>(R.id.id_guide_auth_hold_enter_know)
        mEnterToKnowView?.setOnClickListener(object : DebouncedClickListener() {
            // The debounced listener keeps rapid taps from setting the result and calling finish
            // more than once.
            override fun onSingleClick(v: View) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

}

/*
 * Shows the delay guarantee screen: the tip text and the image come from the first stored
 * insurance entry, the three protocol links open stored addresses in UrlActivity, and the main
 * button asks SettingPresenter to switch the guarantee on. The button label, its background and
 * the agreement row first follow UserPreference's user flag in initPresenters. After that, they
 * are redrawn from the value passed to onSettingUpdated. The presenter is registered as a
 * lifecycle observer of this activity.
 */
package com.ixvaza.unionpay.main.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.util.DebouncedClickListener
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference
import com.ixvaza.unionpay.kernel.data.storage.UserPreference
import com.ixvaza.unionpay.mine.view.SettingCallback
import com.ixvaza.unionpay.mine.presenter.SettingPresenter
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import kotlinx.android.synthetic.main.activity_delay_guarantee.*
import java.lang.ref.WeakReference

class DelayGuaranteeActivity : BaseActivity(), SettingCallback {
    
    /**
     * Created in initPresenters and null until then. The click handler reaches it only through a
     * safe call.
     */
    private var presenter: SettingPresenter? = null
    
    override fun getLayoutId(): Int {
        return R.layout.activity_delay_guarantee
    }
    
    override fun initData() {
        setCenterTitleText(R.string.text_delay_guarantee)
        setLeftButtonIcon(R.drawable.icon_nav_back)
        
        //无保险配置时使用默认金额
        val money: String? = if (SettingPreference.getInsuranceDate().size > 0) SettingPreference.getInsuranceDate()[0].startMoney?.toString()
        else "200"
        
        // Uses the same first-entry lookup as money. With an empty list the address is empty, so
        // the Glide call below falls back to the bundled drawable.
        val videoUrl: String? = if (SettingPreference.getInsuranceDate().size > 0) SettingPreference.getInsuranceDate()[0].imagesUrl
        else ""
        
        id_activity_delay_guarantee_tips?.let {
            val str = resources.getString(R.string.delay_guarantee_point)
            // The format receives the amount twice, so both places show the same value. With no
            // insurance entries both read 200.
            it.text = String.format(str, money, money)
        }
        
        // Glide is given the application context rather than this activity, so the load is not
        // bound to this activity's lifecycle. An empty or null address loads the local drawable
        // instead.
        Glide.with(AppContext.getContext())
                .load(if (TextUtils.isEmpty(videoUrl)) R.drawable.activity_delayguarantee_image else videoUrl)
                .into(delay_guarantee_iv)
    }
    
    override fun initListeners() {
        
        // Opening requires the agreement checkbox to be ticked. Otherwise a toast asks the user to
        // agree.
        activity_delay_guarantee_bt?.setOnClickListener(object : DebouncedClickListener() {
            
            override fun onSingleClick(v: View?) {
                if (cb_checkbox != null && cb_checkbox.isChecked) {
                    // Skips the request when the stored user already has the guarantee open. The
                    // values true and 2 go to SettingPresenter unchanged.
                    if (!UserPreference.getUser().isOpenDelayGuarantee) {
                        // Does nothing if initPresenters has not yet created the presenter.
                        presenter?.updateSetting(true, 2)
                    }
                } else {
                    ToastUtils.showToast(AppContext.getContext(), resources.getString(R.string.text_please_agree_delay_guarantee_protocol))
                }
            }
        })
        
        activity_delay_guarantee_protocol1?.setOnClickListener(View.OnClickListener {
            // Each protocol link reads its address from SettingPreference under its own key,
            // tiaoLi here. When ValidateUtils.isEmpty2 reports it empty, the tap does nothing.
            if (ValidateUtils.isEmpty2(SettingPreference.get("tiaoLi", "").toString())) {
                return@OnClickListener
            }
            // UrlActivity receives the address under url and the heading under titleName.
            val intent = Intent(this@DelayGuaranteeActivity, UrlActivity::class.java)
            intent.putExtra("url", SettingPreference.get("tiaoLi", "").toString())
            intent.putExtra("titleName", resources.getString(R.string.delay_guarantee_protocol_1))
            startActivity(intent)
        })
        
        activity_delay_guarantee_protocol2?.setOnClickListener(View.OnClickListener {
            // Same pattern as the first link, keyed by liPei.
            if (ValidateUtils.isEmpty2(SettingPreference.get("liPei", "").toString())) {
                return@OnClickListener
            }
            val intent = Intent(this@DelayGuaranteeActivity, UrlActivity::class.java)
            intent.putExtra("url", SettingPreference.get("liPei", "").toString())
            intent.putExtra("titleName", resources.getString(R.string.delay_guarantee_protocol_2))
            startActivity(intent)
        })
        
        activity_delay_guarantee_protocol3?.setOnClickListener(View.OnClickListener {
            // Same pattern again, keyed by xuZhi.
            if (ValidateUtils.isEmpty2(SettingPreference.get("xuZhi", "").toString())) {
                return@OnClickListener
            }
            val intent = Intent(this@DelayGuaranteeActivity, UrlActivity::class.java)
            intent.putExtra("url", SettingPreference.get("xuZhi", "").toString())
            intent.putExtra("titleName", resources.getString(R.string.delay_guarantee_protocol_3))
            startActivity(intent)
        })
    }
    
    override fun initPresenters() {
        // Sets the starting button state from the stored user flag. When the guarantee is already
        // open, the button turns gray and the agreement row is hidden.
        if (UserPreference.getUser().isOpenDelayGuarantee) {
            activity_delay_guarantee_bt?.text = "已开通"
            activity_delay_guarantee_select?.visibility = View.GONE
            activity_delay_guarantee_bt?.setBackgroundResource(R.drawable.shape_trade_query_button_gray_bg)
        } else {
            activity_delay_guarantee_bt?.text = "立即开通"
            activity_delay_guarantee_select?.visibility = View.VISIBLE
            activity_delay_guarantee_bt?.setBackgroundResource(R.drawable.shape_round_btn_theme)
        }
        // The callback is held through a weak reference, so the presenter's hold on the callback
        // does not keep this activity reachable.
        presenter = SettingPresenter(this, WeakReference(this))
        // presenter was assigned on the line above, so the !! cannot throw here.
        lifecycle.addObserver(presenter!!)
    }
    
    /**
     * Called back by SettingPresenter and applies the same two button states as initPresenters,
     * chosen by getValue. type is not read.
     */
    override fun onSettingUpdated(getValue: Boolean, type: Int) {
        if (getValue) {
            activity_delay_guarantee_bt?.text = "已开通"
            activity_delay_guarantee_select?.visibility = View.GONE
            activity_delay_guarantee_bt?.setBackgroundResource(R.drawable.shape_trade_query_button_gray_bg)
        } else {
            activity_delay_guarantee_bt?.text = "立即开通"
            activity_delay_guarantee_select?.visibility = View.VISIBLE
            activity_delay_guarantee_bt?.setBackgroundResource(R.drawable.shape_round_btn_theme)
        }
    }
}

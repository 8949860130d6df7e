/*
 * Shows a recharge outcome from the "rescode" extra. Only the exact value "00" counts as accepted,
 * and anything else, including a missing extra, shows the failure layout. Each branch swaps the
 * icon, headline and visible sections. It then fills a tip from a string resource with the stored
 * "customerUrl" setting wrapped in a red font tag, and renders the tip with Html.fromHtml.
 */
package com.ixvaza.unionpay.function.ui.activity

import android.text.Html
import android.view.View
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference
import kotlinx.android.synthetic.main.activity_recharge_results.*

class RechargeResultsActivity : BaseActivity() {

    override fun getLayoutId(): Int  = R.layout.activity_recharge_results

    override fun initViews() {
        setCenterTitleText(R.string.record_details)
        setLeftButtonIcon(R.drawable.icon_nav_back)
    }

    override fun initListeners() {

    }

    override fun initData() {
        // The literal is on the left, so a missing extra compares as unequal and falls into the
        // failure branch without a null check.
        if ("00" == intent?.getStringExtra("rescode")) {
            recharge_results_failure?.let {
                it.visibility = View.GONE
            }
            recharge_results_iv?.let {
                it.setImageResource(R.drawable.result_success)
            }
            recharge_results_tv?.let {
                it.text = "受理成功"
            }
            // Only the success branch sets this view. The failure branch leaves it at whatever
            // visibility the layout gives it.
            recharge_results_success_failure?.let {
                it.visibility = View.VISIBLE
            }
            recharge_results_failure_tv?.let {
                // One format argument, the red-wrapped setting. It falls back to an empty string
                // when the setting is not stored.
                it.text = Html.fromHtml(String.format(resources.getString(R.string.recharge_record_success_tips), "<font color='#e73d3d'>${SettingPreference.get("customerUrl", "")}</font>"))
            }
        } else {
            recharge_results_failure?.let {
                it.visibility = View.VISIBLE
            }
            recharge_results_iv?.let {
                it.setImageResource(R.drawable.reuslt_failed)
            }
            recharge_results_tv?.let {
                it.text = "充值失败"
            }
            recharge_results_failure_tv?.let {
                // Two format arguments in order: the "result" extra (empty if missing), then the
                // red-wrapped setting. Here the setting falls back to the default customer service
                // string instead of an empty one.
                it.text = Html.fromHtml(String.format(resources.getString(R.string.recharge_record_fail_tips), intent?.getStringExtra("result") ?: "", "<font color='#e73d3d'>${SettingPreference.get("customerUrl", resources.getString(R.string.text_default_customer_service))}</font>"))
            }
        }
    }
}

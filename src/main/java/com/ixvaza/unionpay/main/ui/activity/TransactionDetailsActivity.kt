/*
 * Shows one transaction's details as a flat field list, plus separate views for the time,
 * signature and insurance policy. initData requests the details by the intent's "type" and
 * "serial". showResult takes the time, signature URL and insurance entry out of the field list and
 * hands the remaining fields to the adapter. The two buttons open UrlActivity with the stored
 * URLs.
 */
package com.ixvaza.unionpay.main.ui.activity

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.common.view.DetailedResultView
import com.ixvaza.unionpay.common.bean.response.CommonDetailedResult
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.main.adapter.TransactionDetailsAdapter
import com.ixvaza.unionpay.main.presenter.HomePresenter
import java.lang.ref.WeakReference

class TransactionDetailsActivity : BaseActivity(), DetailedResultView {

    /**
     * These fields are filled by showResult and read by the button listeners, so a tap before any
     * result arrives sees null.
     */
    var signatureUrl: String? = null
        private set
    var insuranceUrl: String? = null
        private set
    var insuranceName: String? = null
        private set
    private var presenter: HomePresenter? = null
    private var adapter: TransactionDetailsAdapter? = null

    override fun showResult(result: CommonDetailedResult) {
        val containers = result.getDataList
        // Only the first container is read. A null or empty data list leaves children null, and the
        // loop is skipped.
        val children = containers?.firstOrNull()?.list
        val iterator = children?.iterator()
        while (iterator != null && iterator.hasNext()) {
            val model = iterator.next()
            // Example: keys locadate, amount and signature set the time text, store the signature
            // URL and leave only amount for the adapter. Any other key reaches continue and skips
            // the removal.
            if ("locadate" == model.key) {
                findViewById<TextView>(R.id.transaction_details_time)?.text = model.value
            } else if ("signature" == model.key) {
                signatureUrl = model.value
            } else if ("insrncUrl" == model.key) {
                insuranceUrl = model.value
                insuranceName = model.name
                // The insurance row is made visible only for a non-empty URL; otherwise its
                // visibility is not changed here.
                if (!ValidateUtils.isEmpty2(insuranceUrl)) {
                    findViewById<RelativeLayout>(R.id.transaction_details_insurance_policy_rl)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.transaction_details_insurance_policy_name)?.text = insuranceName
                }
            } else {
                continue
            }
            //单独展示的字段不再进入列表
            iterator.remove()
        }
        // With no signature URL the button reads 无, and its click listener returns early.
        if (ValidateUtils.isEmpty2(signatureUrl)) {
            findViewById<TextView>(R.id.transaction_details_bt)?.text = "无"
        }
        adapter?.setData(children)
    }

    override fun getLayoutId(): Int = R.layout.activity_transaction_details

    override fun initViews() {
        setCenterTitleText(R.string.text_trade_record_detailed)
        setLeftButtonIcon(R.drawable.icon_nav_back)
        findViewById<RecyclerView>(R.id.transaction_details_rv)?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = TransactionDetailsAdapter()
        findViewById<RecyclerView>(R.id.transaction_details_rv)?.adapter = adapter
    }

    override fun initListeners() {
        findViewById<TextView>(R.id.transaction_details_bt)?.setOnClickListener {
            if (ValidateUtils.isEmpty2(signatureUrl)) return@setOnClickListener
            val intent = Intent(this@TransactionDetailsActivity, UrlActivity::class.java)
            intent.putExtra("url", signatureUrl)
            intent.putExtra("titleName", getString(R.string.text_signature))
            startActivity(intent)
        }

        // Unlike the signature button, this one has no empty check, so a null or empty
        // insuranceUrl is passed on as it is.
        findViewById<TextView>(R.id.transaction_details_insurance_policy_bt)?.setOnClickListener {
            val intent = Intent(this@TransactionDetailsActivity, UrlActivity::class.java)
            intent.putExtra("url", insuranceUrl)
            intent.putExtra("titleName", insuranceName)
            startActivity(intent)
        }
    }

    override fun initData() {
        presenter = HomePresenter(this, WeakReference(this))
        // TradeRecordActivity launches this screen without a "type" extra, so 0 is used in that
        // case.
        presenter?.loadTransactionDetails(intent.getIntExtra("type", 0), intent.getStringExtra("serial"))
        lifecycle.addObserver(presenter!!)
    }
}

/*
 * Displays a single recharge record. It is looked up by the "serial" extra that the record list
 * passes. initData builds a HomePresenter with a weak reference to this screen and requests the
 * details for that serial. It then ties the presenter to the lifecycle. The presenter calls
 * showDetails, which copies the record's fields into text views.
 */
package com.ixvaza.unionpay.function.ui.activity

import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.main.view.RechargeRecordDetailsView
import com.ixvaza.unionpay.main.presenter.HomePresenter
import com.ixvaza.unionpay.main.repository.bean.RechargeRecordDetails
import kotlinx.android.synthetic.main.activity_recharge_record_details.*
import java.lang.ref.WeakReference

class RechargeRecordDetailsActivity : BaseActivity(), RechargeRecordDetailsView {

    var presenter: HomePresenter? = null

    /**
     * The money value appears twice, in the amount and par value views, each time with a leading
     * minus: a money of 50 shows as "-50". The other fields are copied as they are.
     */
    override fun showDetails(datas: RechargeRecordDetails) {
        recharge_record_details_money?.let {
            it.text = "-${datas.money}"
        }
        recharge_record_details_state?.let {
            it.text = datas.rechargeVal
        }
        recharge_record_details_type?.let {
            it.text = datas.bttype
        }
        recharge_record_details_explain?.let {
            it.text = datas.reqremark
        }
        recharge_record_details_number?.let {
            it.text = datas.serial
        }
        recharge_record_details_par_value?.let {
            it.text = "-${datas.money}"
        }
        recharge_record_details_time?.let {
            it.text = datas.locadate
        }
        recharge_record_details_Accept_time?.let {
            it.text = datas.rechargeTime
        }
    }

    override fun getLayoutId(): Int  = R.layout.activity_recharge_record_details

    override fun initViews() {
        setCenterTitleText(R.string.record_details)
        setLeftButtonIcon(R.drawable.icon_nav_back)
    }

    override fun initListeners() {

    }

    override fun initData() {
        presenter = HomePresenter(this, WeakReference<RechargeRecordDetailsView>(this))
        // getStringExtra returns null when the extra is missing, and that null goes straight to
        // the presenter.
        presenter?.loadRechargeRecordDetails(intent?.getStringExtra("serial"))
        lifecycle.addObserver(presenter!!)
    }
}

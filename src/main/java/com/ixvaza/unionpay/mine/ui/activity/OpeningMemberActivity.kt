/*
 * Shows the membership page and routes a member purchase or claim through its checks to device
 * detection. initPresenters asks UserPresenter for member info, and onMemberResult switches
 * between the member and non-member layouts, fills the price list and stores the purchase fields.
 * A tap on a list item goes through startPurchase's checks before openDetectDevice launches
 * DectectDeviceActivity. The chosen money and memberType are kept in fields so the purchase can
 * resume after the Bluetooth enable prompt returns. The bottom button claims membership through
 * receiveMember and then queries member info again.
 */
package com.ixvaza.unionpay.mine.ui.activity

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.common.helper.AppInitializer
import com.ixvaza.unionpay.common.dialog.BindDeviceDialog
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.listener.OnItemClickListener
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.util.DateTimeUtils
import com.ixvaza.unionpay.component.util.JsonUtils
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference
import com.ixvaza.unionpay.kernel.data.storage.UserPreference
import com.ixvaza.unionpay.main.callback.DevicesCallback
import com.ixvaza.unionpay.main.callback.MemberPurchaseCallback
import com.ixvaza.unionpay.main.repository.bean.DevicesInfo
import com.ixvaza.unionpay.main.ui.activity.DectectDeviceActivity
import com.ixvaza.unionpay.main.ui.activity.UrlActivity
import com.ixvaza.unionpay.mine.view.OpenMemberView
import com.ixvaza.unionpay.mine.adapter.OpenMemberListAdapter
import com.ixvaza.unionpay.mine.presenter.UserPresenter
import com.ixvaza.unionpay.mine.repository.bean.OpenMember
import com.ixvaza.unionpay.mine.repository.bean.response.MemberResult
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import kotlinx.android.synthetic.main.activity_opening_member.*

import java.lang.ref.WeakReference

/**
 * 功能模块：开通会员
 */
class OpeningMemberActivity : BaseActivity(), OnItemClickListener<OpenMember>, OpenMemberView {



    /**
     * Request code for the Bluetooth enable prompt; onActivityResult continues the purchase only
     * when the result carries this same code.
     */
    private var requestCode = 3

    /**
     * Gates the claim button. It is read with !!, so it must stay non-null; onMemberResult and a
     * successful claim are the only places that change it.
     */
    var buyEnabled: Boolean? = true

    /**
     * Created in initPresenters, registered as a lifecycle observer there, and released in
     * onDestroy.
     */
    var presenter: UserPresenter? = null

    /**
     * Price and type of the last tapped item, kept so onActivityResult can reopen device detection
     * with the same values.
     */
    private var money: String? = null
    private var memberType: String? = null

    private var adapter: OpenMemberListAdapter? = null

    /**
     * Raw status from the latest result; isVipValid reads it as an expiry date.
     */
    private var vipStatus: String? = null

    /**
     * Copied from the latest result; startPurchase stops with a toast when it equals 1.
     */
    private var buyingPower: Int? = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_opening_member
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        setLeftButtonIcon(R.drawable.icon_nav_back)
        setRightIcon(R.drawable.icon_member_right_explain)
        adapter = OpenMemberListAdapter(this)
        // The list starts empty; onMemberResult fills it.
        id_activity_opening_member_list?.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false)
        id_activity_opening_member_list?.adapter = adapter
    }

    override fun initListeners() {
        id_activity_open_member_btn?.setOnClickListener{
            // After a successful claim this is false, so further taps do nothing until a new
            // result sets it back to true.
            if (buyEnabled !!) {
                // Comparing with false means a missing checkbox view does not block the claim;
                // only an unticked one does.
                if (id_activity_member_upgrade_checkbox?.isChecked == false){
                    ToastUtils.showToast(AppContext.getContext(),R.string.text_please_upgrade_protocol)
                    return@setOnClickListener
                }
                AppInitializer.DeviceDetectNavigator.receiveMember(this, object : MemberPurchaseCallback {
                    override fun onPurchaseSuccess() {
                        // Query again so the layout shows the new status, then disable and grey
                        // out the button.
                        presenter?.queryMemberInfo(true)
                        ToastUtils.showToast(AppContext.getContext(), "领取会员成功")
                        buyEnabled = false
                        id_activity_open_member_btn?.setBackgroundResource(R.drawable.shape_e999_r5)
                    }

                    override fun onPurchaseFailure() {
                        ToastUtils.showToast(AppContext.getContext(), "领取会员失败")
                    }
                })
            }
        }

        setRightButtonListener(View.OnClickListener {
            // The explanation URL comes from settings; when it is empty the tap does nothing.
            if (ValidateUtils.isEmpty2(SettingPreference.get("memberExplain", "").toString())) {
                return@OnClickListener
            }
            val intent = Intent(this, UrlActivity::class.java)
            intent.putExtra("url", SettingPreference.get("memberExplain", "").toString())
            intent.putExtra("titleName", resources.getString(R.string.text_member_explain))
            startActivity(intent)
        })

        id_activity_member_upgrade_protocol?.setOnClickListener {
            // Same pattern as the explanation button, but it reads the rule URL.
            if (ValidateUtils.isEmpty2(SettingPreference.get("memberRule", "").toString())) {
                return@setOnClickListener
            }
            val intent = Intent(this, UrlActivity::class.java)
            intent.putExtra("url", SettingPreference.get("memberRule", "").toString())
            intent.putExtra("titleName", resources.getString(R.string.text_member_rule))
            startActivity(intent)
        }

    }

    override fun initPresenters() {
        // The presenter holds this view through a WeakReference.
        presenter = UserPresenter(this, WeakReference(this))
        // The query is sent before the presenter is added as a lifecycle observer.
        presenter?.queryMemberInfo(true)
        lifecycle.addObserver(presenter!!)
    }

    override fun onMemberResult(result: MemberResult?) {
        // Stored for startPurchase, which runs later on item taps.
        buyingPower = result?.getBuyingPower()
        vipStatus = result?.getVipStatus()
        // Member branch: show the equity and rate sections and hide the purchase protocol.
        if (isVipValid(result?.getVipStatus())){ //是会员
            setCenterTitleText(R.string.text_member_equity)
            // A member whose receive flag is "1" still sees the claim section, but the button is
            // disabled and greyed.
            if ("1" == result?.getReceiveVip()) {
                buyEnabled = false
                id_activity_opening_member_rl?.visibility = View.VISIBLE
                id_activity_open_member_btn?.setBackgroundResource(R.drawable.shape_e999_r5)
            } else {
                id_activity_opening_member_rl?.visibility = View.GONE
            }
            // For members, the price list appears only when the renew flag is "1", and the adapter
            // is switched to renew mode first.
            if ("1" == result?.getVipRenew()){
                id_activity_opening_member_list?.visibility = View.VISIBLE
                adapter?.setVipRenew("1")
                adapter?.setData(result?.getMoneyList())
            }else{
                id_activity_opening_member_list?.visibility = View.GONE
            }
            id_activity_opening_member_protocol_layout?.visibility = View.GONE
            id_activity_opening_member_one_layout?.visibility = View.GONE
            id_activity_opening_member_equity_layout?.visibility = View.VISIBLE
            id_activity_opening_member_two_layout?.visibility = View.VISIBLE
            // A missing rate is shown as an empty string, not as null.
            id_activity_opening_member_rate?.text = resources.getString(R.string.text_member_rate,result?.getRate()?:"")
        }else{ //不是会员
            setCenterTitleText(R.string.text_open_member)
            // Non-member branch: a receive flag of "1" enables the claim button and gives it the
            // active background.
            if ("1" == result?.getReceiveVip()) {
                buyEnabled = true
                id_activity_opening_member_rl?.visibility = View.VISIBLE
                id_activity_open_member_btn?.setBackgroundResource(R.drawable.shape_e73f3f_r5)
            } else {
                id_activity_opening_member_rl?.visibility = View.GONE
            }
            id_activity_opening_member_list?.visibility = View.VISIBLE
            id_activity_opening_member_protocol_layout?.visibility = View.VISIBLE
            id_activity_opening_member_one_layout?.visibility = View.VISIBLE
            id_activity_opening_member_equity_layout?.visibility = View.GONE
            id_activity_opening_member_two_layout?.visibility = View.GONE
            // The money is passed without a fallback, unlike the rate below it.
            id_activity_member_buy_price?.text = resources.getString(R.string.text_member_buy_price,result?.getMoney())
            id_activity_member_rate_tips?.text = resources.getString(R.string.text_member_rate_tips,result?.getRate()?:"")
            adapter?.setData(result?.getMoneyList())
        }
    }

    /**
     * Reads the status as a date and is true only when that date is later than the current time.
     * For example, a date one hour ahead gives true; an empty status gives false without parsing.
     */
    private fun isVipValid(s:String?):Boolean{
        return if (ValidateUtils.isEmpty2(s)){
            false
        }else{
            val format = DateTimeUtils.getSimpDataFormat()
            val date = format.parse(s)
            date.time > System.currentTimeMillis()
        }
    }

    private fun startPurchase(money: String?, memberType: String?) {
        // The protocol checkbox is required only from non-members; a valid member skips this
        // check.
        if (! isVipValid(vipStatus)){
            if (id_activity_member_upgrade_checkbox?.isChecked == false){
                ToastUtils.showToast(AppContext.getContext(),R.string.text_please_upgrade_protocol)
                return
            }
        }
        // Without a bound device, show the bind dialog and stop.
        if (!UserPreference.isBindDevice()) {
            BindDeviceDialog.show(this)
            return
        }
        // Stops when either the item's money or its type is empty.
        if (ValidateUtils.isAnyEmpty(money, memberType)) {
            ToastUtils.showToast(AppContext.getContext(), R.string.text_member_get_money_error)
            return
        }
        if (buyingPower == 1) {
            ToastUtils.showToast(AppContext.getContext(), R.string.text_not_yet_supported_member)
            return
        }
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // If Bluetooth is off, ask the system to turn it on and return; onActivityResult resumes
        // with the stored fields.
        if(!mBluetoothAdapter.isEnabled()){
            val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableIntent, requestCode)
            return
        }
        openDetectDevice(money,memberType)
    }

    override fun onItemClick(view: View?, position: Int, t: OpenMember?) {
        // Stored before the checks run, so a later Bluetooth result can reuse them.
        money = t?.getMoney()
        memberType = t?.getMemberType()
        startPurchase(t?.getMoney(), t?.getMemberType())
    }

    @SuppressLint("MissingPermission")
    private fun openDetectDevice(money:String?, memberType:String?){
        AppInitializer.DeviceDetectNavigator.queryBindDevices(this, object : DevicesCallback {
            override fun onDevicesLoaded(posList: MutableList<DevicesInfo>) {
                // Collects the machine number of each bound device, using an empty string when it
                // is null, and sends the list as JSON.
                val bindPosList = ArrayList<String>()
                for(info in posList){
                    bindPosList.add(info.getMachineNum()?:"")
                }
                val intent = Intent(this@OpeningMemberActivity, DectectDeviceActivity::class.java)
                intent.putExtra("money", money)
                intent.putExtra("memberType", memberType)
                intent.putExtra("isBuyMember", true)
                intent.putExtra("bindPosList", JsonUtils.toJson(bindPosList))
                startActivity(intent)
            }

            // With no bound devices, the same screen is opened without a bindPosList extra.
            override fun onNoDevices() {
                val intent = Intent(this@OpeningMemberActivity, DectectDeviceActivity::class.java)
                intent.putExtra("money", money)
                intent.putExtra("memberType", memberType)
                intent.putExtra("isBuyMember", true)
                startActivity(intent)
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Continues only when the user accepted the prompt and the code matches the Bluetooth
        // request.
        if(resultCode == RESULT_OK &&(requestCode==this.requestCode)){
            openDetectDevice(money,memberType)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter after the superclass teardown.
        presenter?.release()
    }
}

/*
 * Takes a payment amount typed on a keypad view and checks the user's real-name, card and device
 * binding status in turn. It then checks the amount against the minimum and maximum limits. If
 * Bluetooth is off, it asks the system to turn it on and continues in onActivityResult; otherwise
 * it continues at once. Next it builds a premium text from the stored insurance tiers, and may
 * show an insurance dialog whose answer becomes the isDelayGuarantee flag. Finally it queries the
 * bound devices and opens the device detection screen. The keypad view is looked up by id each
 * time, so the current input is always read.
 */
package com.ixvaza.unionpay.main.ui.fragment

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.common.helper.AppInitializer
import com.ixvaza.unionpay.common.dialog.AuthNavigator
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.Constant
import com.ixvaza.unionpay.component.common.base.BaseFragment
import com.ixvaza.unionpay.component.util.HexUtil
import com.ixvaza.unionpay.component.util.JsonUtils
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference
import com.ixvaza.unionpay.kernel.data.storage.UserPreference
import com.ixvaza.unionpay.main.callback.DevicesCallback
import com.ixvaza.unionpay.main.repository.bean.DevicesInfo
import com.ixvaza.unionpay.main.ui.activity.DectectDeviceActivity
import com.ixvaza.unionpay.main.ui.activity.MessagesActivity
import com.ixvaza.unionpay.main.ui.activity.UrlActivity
import com.ixvaza.unionpay.main.ui.view.CollectionKeyBoardView
import com.ixvaza.unionpay.main.ui.view.ScrollTextView
import com.ixvaza.unionpay.mine.listener.PolicyDialogListener
import com.ixvaza.unionpay.uikit.util.RoundedCornerUtils
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import java.util.ArrayList

/**
 * 刷卡收款Fragment
 */
class SwipeCardCollectionFragment : BaseFragment() {
    /**
     * Request code for the Bluetooth enable request; onActivityResult matches it before continuing
     * the payment flow.
     */
    private val requestEnableBluetooth=3

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance()=SwipeCardCollectionFragment().apply {
            arguments= Bundle()
        }
    }

    override fun initViews(p0: View?) {
        // Binds the keypad to the receivables text view so typed digits show there;
        // startDeviceDetection later clears the amount through getBindNumberView.
        view?.findViewById<CollectionKeyBoardView>(R.id.id_fragment_collection_key_board_view)?.apply { setBindNumberView(view?.findViewById<TextView>(R.id.id_fragment_collection_receivables)) }
        view?.findViewById<ScrollTextView>(R.id.id_fragment_collection_receivables_welfare_tips)?.apply { setText(Constant.config.welfareTips) }
        // The welfare tips are hidden when the "basics_welfare" setting is empty.
        view?.findViewById<ScrollTextView>(R.id.id_fragment_collection_receivables_welfare_tips)?.apply { visibility = if (ValidateUtils.isEmpty2(SettingPreference.get("basics_welfare", "").toString())) View.GONE else View.VISIBLE }
        (view?.findViewById<RelativeLayout>(R.id.id_fragment_collection_amount_layout)?.layoutParams as RelativeLayout.LayoutParams).apply {
            // The amount area is 86dp tall when the welfare tips are hidden and 65dp when they are
            // shown, using the same setting as the tips.
            height = RoundedCornerUtils.dpToPx(context, if (ValidateUtils.isEmpty2(SettingPreference.get("basics_welfare", "").toString())) 86f else 65f)
        }.let {
            view?.findViewById<RelativeLayout>(R.id.id_fragment_collection_amount_layout)?.apply {
                layoutParams = it
            }
        }

        initClickListeners()
    }

    /**
     * Sets up the collect button, the messages icon and the optional trading rule link.
     */
    private fun initClickListeners() {
        // Debounced so repeated taps do not start the flow several times.
        view?.findViewById<Button>(R.id.id_fragment_collection_button)?.apply { setOnClickListener(object : com.ixvaza.unionpay.component.util.DebouncedClickListener() {
            override fun onSingleClick(p0: View?) {
                // Real-name auth is checked first; when merStatus is 3, a message dialog is shown
                // instead of opening real-name auth.
                if (!UserPreference.isAuthReal()) {
                    if (UserPreference.getUser().merStatus == 3) {
                        AuthNavigator.showMessageDialog(
                            mActivity,
                            AppContext.getContext().resources.getString(R.string.text_please_auth_real_success)
                        )
                        return
                    }
                    AuthNavigator.navigateToRealAuth(mActivity)
                    return
                }
                // A device can only be bound after card auth, so card auth is requested first and
                // device binding second.
                if (!UserPreference.isBindDevice()) {
                    if (!UserPreference.isAuthCard()) {
                        AuthNavigator.navigateToCardAuth(mActivity)
                        return
                    }
                    AuthNavigator.navigateToBindDevice(mActivity)
                    return
                }
                checkSwipeAmount()
            }
        }) }

        view?.findViewById<ImageView>(R.id.id_fragment_collection_title_right_button)?.apply { setOnClickListener { openActivity(MessagesActivity::class.java) } }

        // The trading rule link is only shown when a URL is stored; the click reads the URL again
        // and does nothing if it is now empty.
        if (!ValidateUtils.isEmpty2(SettingPreference.get("tradingRuleUrl","").toString())) {
            view?.findViewById<TextView>(R.id.id_fragment_collection_trading_rule)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.id_fragment_collection_trading_rule)?.setOnClickListener {
                if (ValidateUtils.isEmpty2(SettingPreference.get("tradingRuleUrl","").toString())) {
                    return@setOnClickListener
                }
                startActivity(Intent(mActivity, UrlActivity::class.java).apply {
                    putExtra("url", SettingPreference.get("tradingRuleUrl","").toString())
                    putExtra("titleName", resources.getString(R.string.text_trading_rule))
                })
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_swipe_card_collection_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Only a successful result for the Bluetooth request continues the flow; a refused request
     * ends it with no message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode== Activity.RESULT_OK&&requestCode==requestEnableBluetooth){

            val premiumText=buildPremiumText()
            confirmInsurance(premiumText)
        }
    }


    /**
     * Checks run in order: empty input, above MAX_AMOUNT, below MIN_AMOUNT; each failure shows a
     * toast and stops before Bluetooth is checked.
     */
    private fun checkSwipeAmount() {
        val amount = view?.findViewById<CollectionKeyBoardView>(R.id.id_fragment_collection_key_board_view)?.getCashNow()
        if (TextUtils.isEmpty(amount)) {
            ToastUtils.showToast(AppContext.getContext(), this.resources.getString(R.string.text_please_input_amount))
            return
        }
        if (HexUtil.parseDouble(amount) > Constant.AmountLimit.MAX_AMOUNT) {
            ToastUtils.showToast(AppContext.getContext(), resources.getString(R.string.text_swipe_max_limit, Constant.AmountLimit.MAX_AMOUNT.toString()))
            return
        }
        if (HexUtil.parseDouble(amount) < Constant.AmountLimit.MIN_AMOUNT) {
            ToastUtils.showToast(AppContext.getContext(), resources.getString(R.string.text_swipe_lowest_limit, Constant.AmountLimit.MIN_AMOUNT.toString()))
            return
        }
        var mBluetoothAdapter:BluetoothAdapter=BluetoothAdapter.getDefaultAdapter()
        // When Bluetooth is off, the flow pauses here and resumes in onActivityResult once the
        // user turns it on.
        if(!mBluetoothAdapter.isEnabled){
            val enableBtIntent = Intent(
                BluetoothAdapter.ACTION_REQUEST_ENABLE);
            this.startActivityForResult(enableBtIntent, requestEnableBluetooth);
        }else{
            val premiumText=buildPremiumText()
            confirmInsurance(premiumText)
        }
    }

    /**
     * Builds the premium text. The minimum is the first tier's startMoney, or 200 when there are
     * no tiers, and the maximum is the last tier's endMoney. An amount below the minimum gives
     * "0.00" plus the unit. Otherwise each tier is tested, and a later match overwrites an earlier
     * one. Example: with tiers [200,500) premium 5 and [500,1000) premium 8, 600 gives 8, and 1200
     * takes the last tier's 8 through the else branch. With no tiers, 300 passes the minimum but
     * the loop is empty, so the text is "".
     */
    private fun buildPremiumText(): String {
        var premiumText = ""
        var minLimit = if (SettingPreference.getInsuranceDate().isNotEmpty()) SettingPreference.getInsuranceDate()[0].startMoney else 200.toDouble()
        var maxLimit=if (SettingPreference.getInsuranceDate().isNotEmpty()) SettingPreference.getInsuranceDate()[SettingPreference.getInsuranceDate().size-1].endMoney else 0.0
        if (HexUtil.parseDouble(view?.findViewById<CollectionKeyBoardView>(R.id.id_fragment_collection_key_board_view)?.getCashNow()) >=(minLimit?:0.0) ) {
            for(insurance in SettingPreference.getInsuranceDate()){
                if(HexUtil.parseDouble(view?.findViewById<CollectionKeyBoardView>(R.id.id_fragment_collection_key_board_view)?.getCashNow()) < (insurance.endMoney?:0.0) && HexUtil.parseDouble(view?.findViewById<CollectionKeyBoardView>(R.id.id_fragment_collection_key_board_view)?.getCashNow()) >= (insurance.startMoney?:0.0)){
                    premiumText = String.format("%s%s", insurance.premium?.toString(), Constant.Currency.unit)
                }else if(HexUtil.parseDouble(view?.findViewById<CollectionKeyBoardView>(R.id.id_fragment_collection_key_board_view)?.getCashNow())>=(maxLimit?:0.0)){
                    premiumText = String.format("%s%s", SettingPreference.getInsuranceDate()[SettingPreference.getInsuranceDate().size-1].premium, Constant.Currency.unit)
                }

            }
        }else{
            premiumText= String.format("%s%s", "0.00", Constant.Currency.unit)
        }
        return premiumText
    }

    /**
     * The insurance dialog is only shown when tiers exist and the amount is within the first start
     * and last end, both ends included. With the tiers above, 1000 shows the dialog and 150 skips
     * it with the flag false. Agreeing sets the flag true and declining sets it false; both
     * continue to device detection.
     */
    private fun confirmInsurance(premiumText: String) {
        var minPrice=200.00
        var maxPrice=0.0
        if(!ValidateUtils.isEmpty2(SettingPreference.getInsuranceDate())){
            minPrice=if (SettingPreference.getInsuranceDate().isNotEmpty()) SettingPreference.getInsuranceDate()[0].startMoney?:0.0 else 200.toDouble()
            maxPrice=if (SettingPreference.getInsuranceDate().isNotEmpty()) SettingPreference.getInsuranceDate()[SettingPreference.getInsuranceDate().size-1].endMoney?:0.0 else 0.0
            // A missing keypad view gives 0.0, which is below any range starting at a positive
            // value.
            val userInputCash=view?.findViewById<CollectionKeyBoardView>(R.id.id_fragment_collection_key_board_view)?.getCashNow()?.toDouble()?:0.0
            if(userInputCash in minPrice..maxPrice){
                AuthNavigator.showInsuranceDialog(mActivity, premiumText, object : PolicyDialogListener {
                    override fun onAgree() {
                        startDeviceDetection(true)
                    }

                    override fun onDisagree() {
                        startDeviceDetection(false)
                    }
                })
            }else{
                startDeviceDetection(false)
            }
        }else{
            startDeviceDetection(false)
        }
    }

    /**
     * Queries the bound devices, then opens DectectDeviceActivity with the parsed amount and the
     * isDelayGuarantee flag. Only the loaded case adds bindPosList, a JSON list of machine numbers
     * in which null numbers become "".
     */
    private fun startDeviceDetection(isDelayGuarantee:Boolean) {
        AppInitializer.DeviceDetectNavigator.queryBindDevices(mActivity, object : DevicesCallback {
            override fun onDevicesLoaded(posList: List<DevicesInfo>) {
                var posNumList = ArrayList<String>()
                for (devicesInfo in posList) {
                    posNumList.add(devicesInfo.machineNum ?: "")
                }
                startActivity(Intent(mActivity, DectectDeviceActivity::class.java).apply {
                    // The amount is read before the display is reset below, so the reset must stay
                    // after building the intent.
                    putExtra("money", HexUtil.parseDouble(view?.findViewById<CollectionKeyBoardView>(R.id.id_fragment_collection_key_board_view)?.getCashNow()).toString())
                    putExtra("bindPosList", JsonUtils.toJson(posNumList))
                    putExtra("isDelayGuarantee",isDelayGuarantee)
                })
                // Resets the shown amount to the currency symbol plus "0" once detection has
                // started.
                view?.findViewById<CollectionKeyBoardView>(R.id.id_fragment_collection_key_board_view)?.getBindNumberView()?.setText(Constant.Currency.symbol + "0")
            }

            // With no bound devices, the same screen opens without a bindPosList extra.
            override fun onNoDevices() {
                startActivity(Intent(mActivity, DectectDeviceActivity::class.java).apply {
                    putExtra("money", HexUtil.parseDouble(view?.findViewById<CollectionKeyBoardView>(R.id.id_fragment_collection_key_board_view)?.getCashNow()).toString())
                    putExtra("isDelayGuarantee",isDelayGuarantee)
                })
                view?.findViewById<CollectionKeyBoardView>(R.id.id_fragment_collection_key_board_view)?.getBindNumberView()?.setText(Constant.Currency.symbol + "0")
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

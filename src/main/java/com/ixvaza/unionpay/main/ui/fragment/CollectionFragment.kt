/*
 * Runs the collection screen: the user types an amount on an on-screen keyboard and, when
 * insurance tiers are stored, sees the delay-guarantee premium for that amount. Tapping the button
 * passes a chain of gates in order: real-name auth, device binding, amount limits, Bluetooth
 * enabled, then an optional guarantee dialog. Only after all of them does a device search open
 * DectectDeviceActivity with the amount. The Bluetooth request code ties startActivityForResult to
 * onActivityResult, and the paused flag makes onResume re-check the switch only after the fragment
 * has been paused.
 */
package com.ixvaza.unionpay.main.ui.fragment

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.RelativeLayout

import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.common.device.DeviceManager
import com.ixvaza.unionpay.common.dialog.AuthNavigator
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.Constant
import com.ixvaza.unionpay.component.common.base.BaseFragment
import com.ixvaza.unionpay.component.util.AmountUtils
import com.ixvaza.unionpay.component.util.JsonUtils
import com.ixvaza.unionpay.component.util.ListUtils
import com.ixvaza.unionpay.kernel.data.storage.SettingPreference
import com.ixvaza.unionpay.kernel.data.storage.UserPreference
import com.ixvaza.unionpay.main.listener.DeviceSearchListener
import com.ixvaza.unionpay.main.repository.bean.DevicesInfo
import com.ixvaza.unionpay.main.ui.activity.DectectDeviceActivity
import com.ixvaza.unionpay.main.ui.activity.MessagesActivity
import com.ixvaza.unionpay.main.ui.activity.UrlActivity
import com.ixvaza.unionpay.mine.view.DelaySwitchListener
import com.ixvaza.unionpay.mine.view.GuaranteeDialogListener
import com.ixvaza.unionpay.uikit.util.RoundedCornerUtils
import com.ixvaza.unionpay.uikit.widget.ToastUtils

import kotlinx.android.synthetic.main.fragment_collection_layout.*

class CollectionFragment : BaseFragment(), DelaySwitchListener {

    // Request code for the enable-Bluetooth intent; onActivityResult continues the flow only when
    // the returned code equals this value.
    private var bluetoothRequestCode = 3
    // Set in onPause and never cleared, so every resume after the first pause calls
    // resetDelaySwitch.
    private var paused = false

    override fun getLayoutId(): Int = R.layout.fragment_collection_layout

    // Binds the keyboard to the receivables view so key presses show up there, then wires
    // listeners and builds the guarantee section.
    override fun initViews(view: View) {
        val keyboard = id_fragment_collection_key_board_view
        keyboard?.setBindNumberView(id_fragment_collection_receivables)
        setupListeners()

        // The whole guarantee block, including its text watcher and button margins, is skipped
        // when no insurance tiers are stored.
        if (!ListUtils.isEmpty(SettingPreference.getInsuranceDate())) {
            val delayGuaranteeLayout = id_fragment_collection_delay_guarantee_layout
            delayGuaranteeLayout?.visibility = View.VISIBLE
            val delaySwitch = id_fragment_collection_delay_switch
            delaySwitch?.isChecked = UserPreference.isOpenCollectionDelay()
            val delayGuarantee = id_fragment_collection_delay_guarantee
            // Starts the premium display at zero until the amount reaches the first tier.
            delayGuarantee?.text = String.format("%s%s", "0.00", Constant.Currency.unit)

            val receivables = id_fragment_collection_receivables
            receivables?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                // Re-reads the tier list on every change. The first tier's startMoney is the floor
                // and the last tier's endMoney is the ceiling; the 200.0 and 0.0 fallbacks apply
                // only if the list is empty at this moment.
                override fun afterTextChanged(s: Editable) {
                    val keyboardView = id_fragment_collection_key_board_view
                    val minAmount = if (SettingPreference.getInsuranceDate().isNotEmpty()) {
                        SettingPreference.getInsuranceDate()[0].startMoney
                    } else {
                        200.0
                    }
                    val maxAmount = if (SettingPreference.getInsuranceDate().isNotEmpty()) {
                        SettingPreference.getInsuranceDate()[SettingPreference.getInsuranceDate().size - 1].endMoney
                    } else {
                        0.0
                    }

                    // Show the premium of the insurance tier the entered amount falls into
                    if (AmountUtils.parseAmount(keyboardView?.getCashNow()) >= (minAmount ?: 0.0)) {
                        // Each tier covers [startMoney, endMoney). With tiers [200,1000) premium 2
                        // and [1000,5000) premium 5, an amount of 1500 matches only the second
                        // tier and shows 5. An amount of 6000 matches no range but is at least the
                        // ceiling, so every pass shows the last premium, 5. An amount in a gap
                        // between tiers leaves the earlier text unchanged.
                        for (insurance in SettingPreference.getInsuranceDate()) {
                            if (AmountUtils.parseAmount(keyboardView?.getCashNow()) < (insurance.endMoney ?: 0.0) &&
                                AmountUtils.parseAmount(keyboardView?.getCashNow()) >= (insurance.startMoney ?: 0.0)) {
                                delayGuarantee?.text = String.format("%s%s", insurance.premium?.toString(), Constant.Currency.unit)
                            } else if (AmountUtils.parseAmount(keyboardView?.getCashNow()) >= (maxAmount ?: 0.0)) {
                                val date = SettingPreference.getInsuranceDate()
                                delayGuarantee?.text = String.format("%s%s", date[date.size - 1].premium, Constant.Currency.unit)
                            }
                        }
                    } else {
                        delayGuarantee?.text = String.format("%s%s", "0.00", Constant.Currency.unit)
                    }
                }
            })

            val button = id_fragment_collection_button
            // Gives the button 38dp side margins only when the guarantee section is shown.
            val params = button?.layoutParams as RelativeLayout.LayoutParams
            params.setMargins(RoundedCornerUtils.dpToPx(AppContext.getContext(), 38f), 0, RoundedCornerUtils.dpToPx(AppContext.getContext(), 38f), 0)
        }
    }

    private fun setupListeners() {
        id_fragment_collection_delay_switch?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Switching on is refused unless the user's guarantee is enabled. Setting
                // isChecked to false fires this listener again with false, which stores false in
                // the preference.
                if (isChecked && !UserPreference.getUser().isOpenDelayGuarantee) {
                    id_fragment_collection_delay_switch?.isChecked = false
                    return
                }
                UserPreference.setOpenCollectionDelay(isChecked)
            }
        })

        id_fragment_collection_button?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Gate order matters: real-name auth comes first. A merStatus of 3 shows a message
                // instead of opening the auth screen.
                if (!UserPreference.isAuthReal()) {
                    if (UserPreference.getUser().merStatus == 3) {
                        AuthNavigator.showMessageDialog(mActivity, AppContext.getContext().resources.getString(R.string.text_please_auth_real_success))
                        return
                    }
                    AuthNavigator.navigateToRealAuth(mActivity)
                    return
                }
                // Device binding is checked only after auth passes; the amount and Bluetooth
                // checks run only when both pass.
                if (!UserPreference.isBindDevice()) {
                    AuthNavigator.navigateToBindDevice(mActivity)
                    return
                }
                checkAmountAndBluetooth()
            }
        })

        id_fragment_collection_title_right_button?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                openActivity(MessagesActivity::class.java)
            }
        })

        // The trading-rule link is shown only when a URL is stored. The click handler checks the
        // URL again at click time and does nothing if it has become empty.
        if (!ListUtils.isEmpty(SettingPreference.get("tradingRuleUrl", "").toString())) {
            id_fragment_collection_trading_rule?.visibility = View.VISIBLE
            id_fragment_collection_trading_rule?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (ListUtils.isEmpty(SettingPreference.get("tradingRuleUrl", "").toString())) return
                    val intent = Intent(mActivity, UrlActivity::class.java)
                    intent.putExtra("url", SettingPreference.get("tradingRuleUrl", "").toString())
                    intent.putExtra("titleName", resources.getString(R.string.text_trading_rule))
                    startActivity(intent)
                }
            })
        }
    }

    // Checks run in order and stop at the first failure: empty amount, above MAX_AMOUNT, below
    // MIN_AMOUNT, Bluetooth off.
    private fun checkAmountAndBluetooth() {
        val keyboardView = id_fragment_collection_key_board_view
        val cashNow = keyboardView?.getCashNow()

        if (TextUtils.isEmpty(cashNow)) {
            ToastUtils.showToast(AppContext.getContext(), resources.getString(R.string.text_please_input_amount))
            return
        }

        if (AmountUtils.parseAmount(cashNow) > Constant.AmountLimit.MAX_AMOUNT) {
            ToastUtils.showToast(AppContext.getContext(), resources.getString(R.string.text_swipe_max_limit, Constant.AmountLimit.MAX_AMOUNT.toString()))
            return
        }

        if (AmountUtils.parseAmount(cashNow) < Constant.AmountLimit.MIN_AMOUNT) {
            ToastUtils.showToast(AppContext.getContext(), resources.getString(R.string.text_swipe_lowest_limit, Constant.AmountLimit.MIN_AMOUNT.toString()))
            return
        }

        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (!adapter.isEnabled) {
            // Asks the system to enable Bluetooth. The flow resumes in onActivityResult only on
            // RESULT_OK, so a refusal leaves the user on this screen.
            startActivityForResult(Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), bluetoothRequestCode)
            return
        }

        checkInsuranceAndProceed()
    }

    // Goes straight to the device search when the user already has the guarantee enabled or no
    // tiers exist. Otherwise it asks through the guarantee dialog first.
    private fun checkInsuranceAndProceed() {
        if (UserPreference.getUser().isOpenDelayGuarantee || ListUtils.isEmpty(SettingPreference.getInsuranceDate())) {
            startDeviceDetection()
            return
        }

        AuthNavigator.showGuaranteeDialog(mActivity, object : GuaranteeDialogListener {
            override fun onConfirm() {
                // Passes this fragment as the DelaySwitchListener, so the outcome comes back
                // through onDelaySwitchUpdated, which then starts the device search.
                DeviceManager.connectDevice(mActivity, 2, true, this@CollectionFragment)
            }

            override fun onSkip() {
                startDeviceDetection()
            }
        })
    }

    // Both search outcomes open DectectDeviceActivity with the amount and the switch state. Only
    // the found case also sends the machine numbers as JSON.
    private fun startDeviceDetection() {
        DeviceManager.searchDevices(mActivity, object : DeviceSearchListener {
            override fun onDevicesFound(posList: List<DevicesInfo>) {
                // A null machine number becomes an empty string, so the list keeps one entry per
                // found device.
                val machineNums = posList.map { it.machineNum ?: "" }
                val intent = Intent(mActivity, DectectDeviceActivity::class.java)
                val keyboardView = id_fragment_collection_key_board_view
                intent.putExtra("money", keyboardView?.getCashNow())
                intent.putExtra("bindPosList", JsonUtils.toJson(machineNums))
                intent.putExtra("isDelayGuarantee", id_fragment_collection_delay_switch?.isChecked)
                startActivity(intent)
                // Resets the displayed amount to the symbol plus 0.00 after the intent has already
                // captured the old amount.
                id_fragment_collection_key_board_view?.getBindNumberView()?.text = Constant.Currency.symbol + "0.00"
            }

            override fun onNoDevices() {
                val intent = Intent(mActivity, DectectDeviceActivity::class.java)
                val keyboardView = id_fragment_collection_key_board_view
                intent.putExtra("money", keyboardView?.getCashNow())
                intent.putExtra("isDelayGuarantee", id_fragment_collection_delay_switch?.isChecked)
                startActivity(intent)
                id_fragment_collection_key_board_view?.getBindNumberView()?.text = Constant.Currency.symbol + "0.00"
            }
        })
    }

    // Called back by DeviceManager after the guarantee dialog is confirmed. It mirrors the
    // returned state on the switch, which also stores it, and continues to the device search.
    override fun onDelaySwitchUpdated(isOpen: Boolean, position: Int) {
        id_fragment_collection_delay_switch?.isChecked = isOpen
        startDeviceDetection()
    }

    // Calls setUserVisibleHint(true) only when the fragment is both visible and has its view
    // created.
    override fun loadIfVisible() {
        if (isVisibleToUser && isViewCreated) {
            setUserVisibleHint(true)
        }
    }

    // Turns the switch off when the user no longer has the guarantee enabled. Unchecking fires the
    // switch listener, which stores false. Nothing happens unless the view exists and is visible.
    override fun resetDelaySwitch() {
        super.resetDelaySwitch()
        val delaySwitch = id_fragment_collection_delay_switch
        if (isViewCreated && isVisibleToUser && !UserPreference.getUser().isOpenDelayGuarantee &&
            delaySwitch != null && delaySwitch.isChecked) {
            delaySwitch.isChecked = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request or a cancelled result is ignored after the superclass handles it.
        if (resultCode == Activity.RESULT_OK && requestCode == bluetoothRequestCode) {
            checkInsuranceAndProceed()
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        // The first resume, before any pause, leaves the switch as initViews set it.
        if (paused) {
            resetDelaySwitch()
        }
    }
}

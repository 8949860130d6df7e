/*
 * Runs a mobile phone top-up screen: the user enters or picks a number, chooses an amount from a
 * four-column grid, then pays by one of three methods. Card payment checks Bluetooth and forwards
 * money, phone and bound device IDs to DectectDeviceActivity. Cloud payment asks
 * DeviceDetectNavigator.pay for a payment string and a tn, then starts UPPayAssistEx.
 * onActivityResult routes contact picks, the Bluetooth enable prompt and the payment result by
 * request code. The field tn is set in the pay callback and read when the payment result arrives,
 * so that callback must run first.
 */
package com.ixvaza.unionpay.function.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.ContactsContract
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.unionpay.UPPayAssistEx
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.common.helper.AppInitializer
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.util.DebouncedClickListener
import com.ixvaza.unionpay.component.util.JsonUtils
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.function.contract.FunctionView2
import com.ixvaza.unionpay.function.adapter.PhoneRechargeNumAdapter
import com.ixvaza.unionpay.function.presenter.FunctionPresenter
import com.ixvaza.unionpay.function.repository.bean.PhoneRechargeNumEntity
import com.ixvaza.unionpay.kernel.data.storage.UserPreference
import com.ixvaza.unionpay.main.callback.DevicesCallback
import com.ixvaza.unionpay.main.contract.PayCallback
import com.ixvaza.unionpay.main.repository.bean.DevicesInfo
import com.ixvaza.unionpay.main.repository.bean.request.CloudPayInfoRequest
import com.ixvaza.unionpay.main.ui.activity.DectectDeviceActivity
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import kotlinx.android.synthetic.main.activity_phone_recharge.*
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.regex.Pattern

class PhoneRechargeActivity : BaseActivity(), FunctionView2 {

    private var presenter: FunctionPresenter? = null
    private var numAdapter: PhoneRechargeNumAdapter? = null
    /**
     * Transaction number from the last successful pay callback; it stays null until one arrives,
     * and it is passed to saveTn for each recognised payment result.
     */
    private var tn: String? = null
    /**
     * Shared by the READ_CONTACTS permission request and the contact picker activity, so both
     * callbacks check the same value.
     */
    private val contactsRequestCode = 3
    // 蓝牙返回状态码
    private var bluetoothRequestCode = 2
    // 一个人有多个电话号码
    private val phoneNumbers = ArrayList<String>()

    override fun getLayoutId(): Int = R.layout.activity_phone_recharge

    /**
     * Prefills the number with the stored phone and puts the cursor after its last character; a
     * null stored phone gives cursor position 0.
     */
    override fun initViews() {
        setLeftButtonIcon(R.drawable.icon_nav_back)
        setCenterTitleText(R.string.text_phone_recharge)
        numAdapter = PhoneRechargeNumAdapter()
        id_activity_phone_recharge_num_recycler_view?.layoutManager = GridLayoutManager(this, 4)
        id_activity_phone_recharge_num_recycler_view?.adapter = numAdapter
        id_activity_phone_recharge_phone_num?.setText(UserPreference.getPhone())
        id_activity_phone_recharge_phone_num?.setSelection(UserPreference.getPhone()?.length ?: 0)

    }

    /**
     * The three payment rows act as a radio group: each click checks its own box and unchecks the
     * other two, so at most one method is checked after any click.
     */
    override fun initListeners() {
        // 供卡支付
        id_activity_phone_recharge_card_payment_layout?.setOnClickListener {
            id_activity_phone_recharge_card_payment_checkbox?.isChecked = true
            id_activity_phone_recharge_cloud_payment_checkbox?.isChecked = false
            id_activity_phone_recharge_balance_payment_checkbox?.isChecked = false
        }

        // 余额支付
        id_activity_phone_recharge_balance_payment_layout?.setOnClickListener {
            id_activity_phone_recharge_card_payment_checkbox?.isChecked = false
            id_activity_phone_recharge_cloud_payment_checkbox?.isChecked = false
            id_activity_phone_recharge_balance_payment_checkbox?.isChecked = true
        }
        //银联
        id_activity_phone_recharge_cloud_payment_layout?.setOnClickListener {
            id_activity_phone_recharge_card_payment_checkbox?.isChecked = false
            id_activity_phone_recharge_balance_payment_checkbox?.isChecked = false
            id_activity_phone_recharge_cloud_payment_checkbox?.isChecked = true
        }
        // 地址簿
        id_activity_phone_recharge_mail_list?.setOnClickListener {

            // hasContactsPermission also fires the permission request when denied, and
            // onRequestPermissionsResult then opens the picker if access is granted.
            if (hasContactsPermission()) {
                pickContact()
            } else {
                ToastUtils.showToast(AppContext.getContext(), getString(R.string.text_please_open_contacts_power))
            }
        }
        // 充值记录查询
        id_activity_phone_recharge_record_select?.setOnClickListener {
            val intent = Intent(this@PhoneRechargeActivity, RechargeRecordActivity::class.java)
            startActivity(intent)
        }
        // 支付
        id_activity_phone_recharge_button?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                // Validation runs before any payment branch, so an empty or badly formed number
                // never reaches the Bluetooth prompt or the payment call.
                var phone = id_activity_phone_recharge_phone_num?.text.toString()
                if (ValidateUtils.isEmpty2(phone)) {
                    ToastUtils.showToast(AppContext.getContext(), resources.getString(R.string.text_please_input_phone))
                    return
                }
                if (!ValidateUtils.isValidPhone(phone)) {
                    ToastUtils.showToast(AppContext.getContext(), resources.getString(R.string.text_please_input_correct_phone))
                    return
                }
                // Branch order matters: balance is checked first, then card, and any other state,
                // including no box checked, falls through to cloud payment.
                if (id_activity_phone_recharge_balance_payment_checkbox?.isChecked == true) {
                    // 不支持余额支付
                    ToastUtils.showToast(AppContext.getContext(), R.string.text_not_open_yet)
                } else if (id_activity_phone_recharge_card_payment_checkbox?.isChecked == true) {
                    //供卡支付
                    val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                    // 如果蓝牙未打开
                    if (!bluetoothAdapter.isEnabled) {
                        // 打开蓝牙
                        val open = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        // The result comes back in onActivityResult under bluetoothRequestCode,
                        // which continues to navigateToDetectDevice only on RESULT_OK.
                        startActivityForResult(open, bluetoothRequestCode)
                    } else {
                        // 搜索首先获取指定蓝牙设备
                        navigateToDetectDevice()
                    }
                } else {
                    //银联支付
                    val selectItem = numAdapter?.getItem(numAdapter?.selectedPosition() ?: 0) as PhoneRechargeNumEntity?
                    var money = selectItem?.money?.toString() ?: ""
                    // The selected grid item supplies the amount; with no adapter, position 0 is
                    // used, and a null item or money gives an empty string.
                    AppInitializer.DeviceDetectNavigator.pay(
                        this@PhoneRechargeActivity,
                        CloudPayInfoRequest(phone, money),
                        object : PayCallback {
                            override fun onSuccess(payInfo: String, tnStr: String) {
                                // tn is stored before payInfo is checked, so a pay callback with
                                // an empty payInfo still replaces the previous tn.
                                tn = tnStr
                                if (ValidateUtils.isEmpty2(payInfo)) {
                                    ToastUtils.showToast(AppContext.getContext(), R.string.text_get_tn_fail)
                                    return
                                }
                                // Its result arrives in onActivityResult through the final
                                // RESULT_OK branch, which reads the pay_result extra.
                                UPPayAssistEx.startPay(this@PhoneRechargeActivity, null, null, payInfo, "01")
                            }
                            override fun onFailure(message: String) {
                                ToastUtils.showToast(AppContext.getContext(), message)
                            }
                        })
                }
            }
        })
    }

    override fun initData() {
        // 数据初始化
        presenter = FunctionPresenter(this, WeakReference(this))
        // Amounts reach the grid later through showNumbers; the presenter is also registered as a
        // lifecycle observer, and the !! throws if presenter is null.
        presenter?.loadData()
        lifecycle.addObserver(presenter!!)
    }

    /**
     * 获取蓝牙设备
     */
    private fun navigateToDetectDevice(){
        // With no selected amount item the method returns early and no device screen opens.
        val selectItem = numAdapter?.getItem(numAdapter?.selectedPosition() ?: 0) as PhoneRechargeNumEntity? ?: return
        AppInitializer.DeviceDetectNavigator.queryBindDevices(
            this@PhoneRechargeActivity,
            object : DevicesCallback {
                override fun onDevicesLoaded(devices: List<DevicesInfo>) {
                    // A device with a null machineNum contributes an empty string, so the list has
                    // one entry per device, e.g. two devices give a two-element JSON array.
                    val macs = devices.map { it.machineNum ?: "" }
                    val intent = Intent(this@PhoneRechargeActivity, DectectDeviceActivity::class.java)
                    intent.putExtra("money", selectItem.money?.toString())
                    intent.putExtra("phone", id_activity_phone_recharge_phone_num?.text.toString())
                    intent.putExtra("isPhoneRecharge", true)
                    // 支付需要指定
                    intent.putExtra("bindPosList", JsonUtils.toJson(macs))
                    startActivity(intent)
                }

                // Same extras as the devices case except bindPosList, which is left out when no
                // bound devices are returned.
                override fun onNoDevices() {
                    val intent = Intent(this@PhoneRechargeActivity, DectectDeviceActivity::class.java)
                    intent.putExtra("money", selectItem.money?.toString())
                    intent.putExtra("phone", id_activity_phone_recharge_phone_num?.text.toString())
                    intent.putExtra("isPhoneRecharge", true)
                    startActivity(intent)
                }
            }
        )
    }

    /**
     * Receives the amount list through FunctionView2 and replaces the grid's data.
     */
    override fun showNumbers(list: List<PhoneRechargeNumEntity>) {
        numAdapter?.setData(list)
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes decide the branch: 3 is the contact pick, 2 the Bluetooth prompt, and any
        // other code with RESULT_OK is treated as a payment result.
        if (requestCode == contactsRequestCode && resultCode == RESULT_OK) {
            loadContactPhones(data)
        } else if (resultCode == RESULT_OK && requestCode == bluetoothRequestCode) {
            navigateToDetectDevice()
        } else if (resultCode === RESULT_OK) {
            val bundle = data?.extras
            // A missing pay_result becomes an empty string, which matches none of the three values
            // below and opens the results screen with only money set.
            var payResult = bundle?.getString("pay_result")
            if (payResult == null) {
                payResult = ""
            }
            // The amount is read again from the current grid selection at result time, not from
            // the value sent when payment started.
            val selectItem = numAdapter?.getItem(numAdapter?.selectedPosition()?:0) as PhoneRechargeNumEntity?
            var money = selectItem?.money?.toString() ?: ""
            val tnIntent = Intent(this, RechargeResultsActivity::class.java)
            tnIntent.putExtra("money", money)
            // Matching ignores case, so "SUCCESS" and "success" both take this branch; success and
            // fail both save tn and open the results screen.
            if (payResult.equals("success", ignoreCase = true)) {
                tnIntent.putExtra("rescode", "00")
                AppInitializer.DeviceDetectNavigator.saveTn(tn, payResult)
            } else if (payResult.equals("fail", ignoreCase = true)) {
                tnIntent.putExtra("rescode", "02")
                tnIntent.putExtra("result", "支付失败！")
                AppInitializer.DeviceDetectNavigator.saveTn(tn, payResult)
            } else if (payResult.equals("cancel", ignoreCase = true)) {
                tnIntent.putExtra("rescode", "02")
                tnIntent.putExtra("result", "用户取消了支付")
                AppInitializer.DeviceDetectNavigator.saveTn(tn, payResult)
                // A cancelled payment saves tn but returns early, so no results screen is shown.
                return
            }
            startActivity(tnIntent)
        }
    }

    /**
     * 获取权限
     */
    private fun hasContactsPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this@PhoneRechargeActivity,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
            // The answer arrives in onRequestPermissionsResult under contactsRequestCode.
            ActivityCompat.requestPermissions(
                this@PhoneRechargeActivity,
                arrayOf(Manifest.permission.READ_CONTACTS), contactsRequestCode)
            // Returns false both when access is denied and while the request is pending, so the
            // caller shows the toast even if the user then grants access.
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        try {
            // Only the first grant result is checked, since a single permission was requested; any
            // exception while opening the picker is swallowed.
            if (requestCode == contactsRequestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickContact()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 打开联系人
     */
    private fun pickContact() {
        var pickIntent =
            Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        // The chosen contact URI comes back in onActivityResult and goes to loadContactPhones.
        startActivityForResult(pickIntent, contactsRequestCode)
    }

    /**
     * 加载联系人信息
     */
    private fun loadContactPhones(data: Intent?) {
        // phone ends up holding the last number read, which is the only number when the contact
        // has exactly one; with none it stays empty.
        var phone = ""
        var resultIntent = data
        if (resultIntent == null) return
        var contactData = resultIntent.data
        if (contactData == null) return
        // The contact row gives HAS_PHONE_NUMBER and _ID, and the _ID selects the rows in the
        // phone data table.
        var phonesCursor = contentResolver.query(contactData, null, null, null, null)
        if (phonesCursor != null && phonesCursor.moveToFirst()) {
            var hasPhone = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) == "1"
            var contactId = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.Contacts._ID))
            if (hasPhone) {
                val numbersCursor =
                        contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + " = ?",
                            arrayOf(contactId ?: ""),
                            null
                        )
                // Cleared only when the contact has a phone, just before reading this contact's
                // numbers.
                phoneNumbers.clear()
                // 一个人可能有几个号码
                while (numbersCursor != null && numbersCursor.moveToNext()) {
                    phone =
                        numbersCursor.getString(numbersCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    phoneNumbers.add(phone)
                }
                // Both cursors are closed after reading; the contact cursor is closed only when it
                // exists and has a first row.
                numbersCursor?.close()
            }
            phonesCursor.close()
        }

        /**
         * 如果多个号码提供选择
         */
        if (phoneNumbers.size > 1) {
            // With two or more numbers the user picks one in a dialog; otherwise the single
            // number, or an empty string, fills the field directly.
            showPhoneSelectDialog()
        } else {
            // Only digits are kept, e.g. "(012) 345-67" becomes "01234567", and the cursor moves
            // to the end.
            id_activity_phone_recharge_phone_num?.setText(filterDigits(phone))
            id_activity_phone_recharge_phone_num?.setSelection(id_activity_phone_recharge_phone_num?.text?.length?:0)
        }
    }

    /**
     * 过滤手机号码 仅仅保存数字位
     */
    fun filterDigits(phone:String):String{
        // Each find() matches one digit and appends it, so every non-digit character is dropped
        // and input with no digits yields "".
        val pattern = "[0-9]"
        val p = Pattern.compile(pattern)
        val m = p.matcher(phone)
        var result = ""
        while(m.find()){
            result+=m.group()
        }
        return  result
    }

    /**
     * 多个号码提供选择 弹框形式
     */
    private fun showPhoneSelectDialog() {
        var phoneNumDialog = AlertDialog.Builder(this).create()
        var contentView = LayoutInflater.from(this).inflate(R.layout.dialog_phoneselected, null)
        // 显示的list视图
        var listView = contentView.findViewById<View>(R.id.listview_phone) as ListView
        var selectTextView = contentView.findViewById<TextView>(R.id.confirm)
        // selectIndex starts at 0 to match the adapter, which checks row 0 when drawing it; the
        // confirm button reads this index.
        var selectIndex = 0
        ////////事件传递使用/////////
        var lastPos = 0
        var phoneSelectAdapter = PhoneSelectAdapter(this, R.layout.item_phoneselected, phoneNumbers)
        listView.setOnItemClickListener { parent, view, position, id ->
            var viewItem = view.findViewById<CheckBox>(R.id.selected_img)
            // Tapping an unchecked row checks it and makes it the selection; tapping an already
            // checked row leaves selectIndex unchanged.
            if (viewItem != null && !viewItem.isChecked) {
                selectIndex = position
                viewItem.isChecked = true
            }
            if (selectIndex != lastPos) {
                // getChildAt takes an index among the rows currently laid out, so lastPos is used
                // here as that index.
                var viewLastItem = listView.getChildAt(lastPos)
                if (viewLastItem != null) {
                    viewLastItem.findViewById<CheckBox>(R.id.selected_img)?.isChecked = false
                }
            }
            lastPos = position
        }
        listView.adapter = phoneSelectAdapter
        selectTextView?.setOnClickListener {
            phoneNumDialog.dismiss()
            // Writes the chosen number through filterDigits and moves the cursor to the end, the
            // same as the single-number path.
            id_activity_phone_recharge_phone_num?.setText(filterDigits(phoneNumbers[selectIndex]))
            id_activity_phone_recharge_phone_num?.setSelection(id_activity_phone_recharge_phone_num?.text?.length?:0)
        }
        // With outside touches disabled, the confirm button is the on-screen way to close the
        // dialog.
        phoneNumDialog.setCanceledOnTouchOutside(false)
        phoneNumDialog.setView(contentView)
        phoneNumDialog.show()
    }

    /**
     * Lists the contact's numbers for the selection dialog, each row holding the number text and a
     * checkbox.
     */
    inner class PhoneSelectAdapter(mContext: Context, private val layoutRes: Int, private val phoneList: List<String>) :
        ArrayAdapter<String>(mContext, layoutRes, phoneList) {

        private val inflater: LayoutInflater = LayoutInflater.from(mContext)

        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View{
            // A new row is inflated on every call instead of reusing convertView, so each row
            // starts from the layout's own checkbox state.
            val itemView = inflater.inflate(layoutRes, parent, false);
            itemView.findViewById<TextView>(R.id.phoneNumber)?.text = phoneList[position]
            // Row 0 is checked when it is drawn, matching the dialog's starting selectIndex of 0.
            if (position == 0) {
                itemView.findViewById<CheckBox>(R.id.selected_img)?.isChecked = true
            }
            return itemView
        }
    }
}

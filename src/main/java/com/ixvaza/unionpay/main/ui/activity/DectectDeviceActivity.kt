package com.ixvaza.unionpay.main.ui.activity

import android.app.AlertDialog
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.common.device.DeviceManager
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.common.listener.OnItemClickListener
import com.ixvaza.unionpay.kernel.data.romte.SwipeCardInfo
import com.ixvaza.unionpay.kernel.device.scan.BluetoothController
import com.ixvaza.unionpay.kernel.device.scan.BluetoothScanListener
import com.ixvaza.unionpay.main.adapter.PosListAdapter
import com.ixvaza.unionpay.main.presenter.SwipePresenter
import com.ixvaza.unionpay.main.repository.bean.request.PayRequest
import com.ixvaza.unionpay.main.repository.bean.response.SignResult
import com.ixvaza.unionpay.main.view.SwipeView2
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import java.lang.ref.WeakReference

/**
 * 检测设备: finds the card readers, drives the picked one through sign-in, card, PIN and MAC,
 * then hands the payment to the signature screen. With "isBindPos" it only returns the reader's
 * serial ("devicesNum").
 */
class DectectDeviceActivity : BaseActivity(), SwipeView2 {

    private var presenter: SwipePresenter? = null
    private var controller: BluetoothController? = null
    private var reader: DeviceManager.Reader? = null
    private val adapter = PosListAdapter(object : OnItemClickListener<BluetoothDevice> {
        override fun onItemClick(view: View?, position: Int, item: BluetoothDevice?) {
            item?.let { connect(it) }
        }
    })
    private var money: String? = null
    private var bindPosList: List<String>? = null
    private var isBindPos = false
    private var isDelayGuarantee = false
    private var isBuyMember = false
    private var isPhoneRecharge = false
    private var phone: String? = null
    private var memberType: String? = null
    // The reader's events share one SwipeCardInfo, so a state may arrive twice: the card and the
    // payment are taken once per trade.
    private var cardTaken = false

    override fun getLayoutId(): Int = R.layout.activity_dectect_device

    override fun readExtras() {
        money = intent.getStringExtra("money")
        bindPosList = intent.getStringExtra("bindPosList")?.let { Gson().fromJson(it, Array<String>::class.java).toList() }
        isBindPos = intent.getBooleanExtra("isBindPos", false)
        isDelayGuarantee = intent.extras?.get("isDelayGuarantee") as? Boolean ?: false
        isBuyMember = intent.getBooleanExtra("isBuyMember", false)
        isPhoneRecharge = intent.getBooleanExtra("isPhoneRecharge", false)
        phone = intent.getStringExtra("phone")
        memberType = intent.getStringExtra("memberType")
    }

    override fun initViews() {
        setCenterTitleText("选择刷卡器")
        setLeftButtonIcon(R.drawable.icon_nav_back)
        findViewById<RecyclerView>(R.id.id_activity_dectect_device_list)?.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
    }

    override fun initPresenters() {
        presenter = SwipePresenter(this, isBindPos, WeakReference<SwipeView2>(this))
        lifecycle.addObserver(presenter!!)
        controller = BluetoothController(this, bindPosList, object : BluetoothScanListener {
            override fun onDevicesFound(devices: List<BluetoothDevice>) = adapter.setData(devices)

            override fun onDiscoveryFinished(isAutoFlag: Boolean, devices: List<BluetoothDevice>) {
                if (devices.isEmpty()) prompt("未搜索到刷卡器")
            }
        })
        controller?.startDiscovery()
    }

    private fun connect(device: BluetoothDevice) {
        controller?.cancelDiscovery()
        reader = DeviceManager.connectReader(this, device.name ?: "", money)
        if (reader == null) {
            ToastUtils.showToast(this, "不支持该刷卡器")
            return
        }
        prompt("正在连接刷卡器…")
        reader?.connect()
    }

    private fun prompt(text: String) {
        findViewById<TextView>(R.id.id_activity_dectect_device_prompt)?.text = text
    }

    override fun onSwipeStart() {
        prompt("正在读取刷卡器信息…")
        reader?.readDeviceInfo()
    }

    override fun onSignRequired(posno: String?) {
        setResult(RESULT_OK, Intent().putExtra("devicesNum", posno))
        finish()
    }

    override fun onWorkKeyImported() {
        prompt("请刷卡或插卡")
        reader?.readCard()
    }

    override fun onSwipeFailed() {
        prompt("请刷卡或插卡")
    }

    override fun onCardRead(cardInfo: SwipeCardInfo) {
        if (cardTaken) return
        cardTaken = true
        prompt("请在刷卡器上输入密码")
        reader?.inputPin(cardInfo.cardnum)
    }

    override fun showSignDialog(signDialog: SignResult.SignDialog, workKey: String?) {
        AlertDialog.Builder(this).setMessage("本次交易需收取押金" + signDialog.depositMoney + "元")
                .setPositiveButton(android.R.string.ok) { _, _ -> importWorkKey(workKey) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
                .show()
    }

    override fun importWorkKey(workKey: String?) {
        reader?.importWorkKeys(workKey)
    }

    override fun calculateMac(hexMacSource: String) {
        reader?.calcMac(hexMacSource)
    }

    /** Type 1 buys a membership, 2 recharges a phone, 0 (the default) is a collection. */
    override fun onPayRequestReady(request: PayRequest) {
        if (isFinishing) return
        request.delayGuarantee = if (isDelayGuarantee) 1 else 0
        if (isBuyMember) request.add(1, null, memberType)
        if (isPhoneRecharge) request.add(2, phone, null)
        startActivity(Intent(this, SignatureActivity::class.java).apply {
            putExtra("request", request)
            putExtra("isBuyMember", isBuyMember)
            putExtra("isPhoneRecharge", isPhoneRecharge)
        })
        finish()
    }

    override fun onDestroy() {
        controller?.release()
        presenter?.cacheObservables()
        super.onDestroy()
    }
}

/*
 * Binds a POS terminal to the current user from two inputs that child activities return: a machine
 * number from the Bluetooth device search screen and an optional signed QR payload from the
 * scanner. Click handlers open those screens with startActivityForResult. onActivityResult stores
 * what they return in machineNum and request, and the confirm button merges both into one
 * BindPosRequest for DevicesPresenter. The presenter reports back through onBindSuccess, which
 * broadcasts the event, raises the cached POS count and closes the screen. Bluetooth must be on
 * and camera permission granted before the matching screen opens, and each gate reopens the same
 * launch path once it passes.
 */
package com.ixvaza.unionpay.main.ui.activity

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.common.base.BaseActivity
import com.ixvaza.unionpay.component.util.DebouncedClickListener
import com.ixvaza.unionpay.component.util.JsonUtils
import com.ixvaza.unionpay.component.util.RxBus
import com.ixvaza.unionpay.component.util.ValidateUtils
import com.ixvaza.unionpay.component.util.encrypt.SignContentUtils
import com.ixvaza.unionpay.component.util.encrypt.SignEncryptUtils
import com.ixvaza.unionpay.kernel.data.storage.UserPreference
import com.ixvaza.unionpay.kernel.data.storage.bean.User
import com.ixvaza.unionpay.main.presenter.DevicesPresenter
import com.ixvaza.unionpay.main.repository.bean.request.BindPosRequest
import com.ixvaza.unionpay.main.view.BindPosView
import com.ixvaza.unionpay.uikit.widget.ToastUtils
import java.lang.ref.WeakReference

/**
 * 绑定POS：连接蓝牙获取机器号，扫描二维码，确定后提交绑定
 */
class BindPosActivity : BaseActivity(), BindPosView {

    //连接蓝牙  开启蓝牙  扫描二维码    返回参数
    val detectRequestCode = 1
    /**
     * These request codes, along with detectRequestCode and permissionRequestCode, tell results
     * apart in onActivityResult and onRequestPermissionsResult, so they must stay distinct.
     */
    val enableRequestCode = 3
    val scanRequestCode = 5

    /**
     * Set only in initPresenters; until then the confirm click's presenter?.bindPos does nothing.
     */
    var presenter: DevicesPresenter? = null
        private set
    /**
     * Filled only from the device search result; the confirm button refuses to submit while it is
     * null or empty.
     */
    var machineNum: String? = null
        private set
    /**
     * Holds the verified QR data from SIGN, or null; the confirm click creates an empty request
     * when none exists, so binding can go ahead with the machine number alone.
     */
    var request: BindPosRequest? = null
        set(value) {
            field = value
        }

    override fun getLayoutId(): Int = R.layout.activity_bind_pos

    override fun initViews() {
        setCenterTitleText(R.string.text_bind_device)
        setLeftButtonIcon(R.drawable.icon_nav_back)
    }

    override fun initListeners() {
        //连接蓝牙按钮：蓝牙未开启时请求开启，否则打开设备搜索页面
        findViewById<Button>(com.ixvaza.unionpay.R.id.id_activity_add_pos_connect_pos)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                // With Bluetooth off, the system enable dialog appears first; its RESULT_OK in
                // onActivityResult then opens the device search, so one tap covers both steps.
                if (!mBluetoothAdapter.isEnabled){
                    val intentOpenBluetooth = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    startActivityForResult(intentOpenBluetooth, enableRequestCode)
                }else{
                    val intent = Intent(this@BindPosActivity, DectectDeviceActivity::class.java)
                    intent.putExtra("isBindPos", true)
                    startActivityForResult(intent, detectRequestCode)
                }
            }
        })

        //确定按钮
        findViewById<Button>(com.ixvaza.unionpay.R.id.id_activity_add_pos_button)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                if (ValidateUtils.isEmpty2(machineNum)) {
                    ToastUtils.showToast(AppContext.getContext(), R.string.text_please_get_pos_num)
                    return
                }
                if (request == null) {
                    request = BindPosRequest()
                }
                // The machine number is set on whichever request exists at click time, so an
                // accepted QR and a device search end up in the same submission.
                request?.machineNum = machineNum
                presenter?.bindPos(request)
            }
        })

        //扫码的二维码
        val qrIv = findViewById<TextView>(com.ixvaza.unionpay.R.id.id_activity_add_pos_rate_num)

        qrIv?.setOnClickListener(object : DebouncedClickListener(){
            override fun onSingleClick(v: View) {
                // When permission is missing, this click only starts the prompt;
                // onRequestPermissionsResult opens the scanner once the user grants it.
                if (ensureCameraPermission()) {
                    val intent = Intent(this@BindPosActivity, ScanningActivity::class.java)
                    intent.putExtra("albumAvailable", true)
                    startActivityForResult(intent, scanRequestCode)
                }
            }
        })


    }

    override fun initPresenters() {
        // The presenter holds the view only through a weak reference and is registered as a
        // lifecycle observer of this activity.
        presenter = DevicesPresenter(this, WeakReference<BindPosView>(this))
        lifecycle.addObserver(presenter!!)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode && requestCode == enableRequestCode ) {

            //连接蓝牙
            val intent = Intent(this@BindPosActivity, DectectDeviceActivity::class.java)
            intent.putExtra("isBindPos", true)
            startActivityForResult(intent, detectRequestCode)

        }else if (Activity.RESULT_OK == resultCode && requestCode == detectRequestCode) {
            // Stored even when null or empty, which clears an earlier number; the label is updated
            // only for a non-empty value.
            machineNum = data?.getStringExtra("devicesNum")
            if(!ValidateUtils.isEmpty2(machineNum)){
                findViewById<TextView>(com.ixvaza.unionpay.R.id.id_activity_add_pos_number_text)?.text = resources.getString(R.string.text_pos_num_show, machineNum)
                findViewById<TextView>(com.ixvaza.unionpay.R.id.id_activity_add_pos_number_text)?.setTextColor(resources.getColor(R.color.colorPrimary))
            }

        } else if (Activity.RESULT_OK == resultCode && requestCode == scanRequestCode) {
            // result_type 1 means the scanner decoded a string and 2 means decoding failed; other
            // values are ignored.
            data?.extras?.let { it ->
                if (it.getInt("result_type") == 1) {
                    // 解析成功
                    val scanResult = it.getString("result_string")
                    if (!ValidateUtils.isEmpty2(scanResult)) {
                        try {
                            // The payload must parse as BindPosRequest JSON; an exception here
                            // drops the current request and clears the QR label.
                            val obj = JsonUtils.fromJson2(scanResult, BindPosRequest::class.java)
                            if (obj is BindPosRequest) {
                                SIGN(scanResult, obj)
                            }
                        } catch (e: Exception) {
                            request = null
                            findViewById<TextView>(com.ixvaza.unionpay.R.id.id_activity_add_pos_rate_num)?.text = ""
                        }
                    }

                } else if (it.getInt("result_type") == 2) {
                    ToastUtils.makeText(AppContext.getContext(), getString(R.string.text_analytic_qr_code_fail), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    //校验二维码签名，通过后保存二维码数据
    private fun SIGN(info: String?, obj: BindPosRequest) {
        // Recomputes the signature from the scanned JSON: jsonToMap turns its fields into a map,
        // SignContentUtils builds the signing string, and SignEncryptUtils encrypts it with a
        // fixed key; only an exact match with the payload's sign field is accepted.
        val sign = obj.sign
        val data = SignContentUtils.buildContent(JsonUtils.jsonToMap(info))
        if ((SignEncryptUtils.encrypt(data, "YOUR_QR_SIGN_KEY")) == sign) {
            // On a match, a fresh request replaces any earlier one and keeps only the payload's
            // data through setQRCode, while its name is shown to the user.
            request = BindPosRequest()
            request?.setQRCode(obj.data)
            findViewById<TextView>(com.ixvaza.unionpay.R.id.id_activity_add_pos_rate_num)?.text = obj.name
        } else {
            ToastUtils.showToast(this@BindPosActivity, "二维码数据有误")
        }
    }

    //请求权限
    private fun ensureCameraPermission(): Boolean {
        // Returns true only when CAMERA is already granted; otherwise it starts the system prompt
        // and returns false.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), permissionRequestCode)
            return false
        }
        return true
    }

    /**
     * Declared after its use, but as an initialized property it is set when the activity is
     * constructed, before any click can reach ensureCameraPermission.
     */
    private val permissionRequestCode = 7
    //权限结果
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        try {
            // Returns early for another request code, an empty result array from a cancelled
            // prompt, or a denial; only a grant opens the scanner, with the same extra as the
            // click path.
            if (requestCode != permissionRequestCode || grantResults.size <= 0 || grantResults.get(0) != PackageManager.PERMISSION_GRANTED)
                return
            val intent = Intent(this, ScanningActivity::class.java)
            intent.putExtra("albumAvailable", true)
            startActivityForResult(intent, scanRequestCode)
        } catch (e: Exception) {
            return
        }
    }

    override fun onBindSuccess() {
        val rxBus = RxBus.getInstance();
        // Screens listening on RxBus for bind_devices_success learn that a device was bound.
        rxBus.post("bind_devices_success", true)
        val user: User? = UserPreference.getUser()
        // The cached count goes up by one and a missing count counts as 0, so 2 becomes 3 and null
        // becomes 1; the user is then written back and the screen closes.
        user?.posCount = (user?.posCount ?: 0) +1
        UserPreference.putUser(user)
        finish()
    }
}

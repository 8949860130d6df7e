package com.ixvaza.unionpay.common.device

import android.app.Activity
import android.content.Context
import com.ixvaza.unionpay.common.helper.AppInitializer
import com.ixvaza.unionpay.component.util.RxBus
import com.ixvaza.unionpay.kernel.callback.BluetoothSwipeCallback
import com.ixvaza.unionpay.kernel.callback.DcSwipeCallback
import com.ixvaza.unionpay.kernel.callback.DqSwipeCallback
import com.ixvaza.unionpay.kernel.callback.NewlandSwipeCallback
import com.ixvaza.unionpay.kernel.callback.NewposSwipeCallback
import com.ixvaza.unionpay.kernel.callback.PosSwipeCallback
import com.ixvaza.unionpay.kernel.callback.newland.NewlandDeviceService
import com.ixvaza.unionpay.main.callback.DevicesCallback
import com.ixvaza.unionpay.main.listener.DeviceSearchListener
import com.ixvaza.unionpay.main.repository.bean.DevicesInfo
import com.ixvaza.unionpay.mine.presenter.SettingPresenter
import com.ixvaza.unionpay.mine.view.DelaySwitchListener
import com.ixvaza.unionpay.mine.view.SettingCallback
import com.newland.mtype.conn.DeviceConnParams
import com.newland.mtype.util.ISOUtils
import standin.reader.AfReader
import standin.reader.DlReader
import standin.reader.DqReader
import standin.reader.JhlReader
import standin.reader.MpReader
import standin.reader.StandInReader
import java.lang.ref.WeakReference

/**
 * 刷卡器管理: the bound devices, the delay-guarantee switch, and the reader of each brand
 * (by the name prefixes of BluetoothController) driven with the brand's callback, which posts
 * the SwipeCardInfo states on RxBus "swipe_card_info".
 */
object DeviceManager {

    /** The steps of a card payment, whatever the brand. */
    interface Reader {
        fun connect()
        fun readDeviceInfo()
        fun importWorkKeys(workKey: String?)
        fun readCard()
        fun inputPin(pan: String?)
        fun calcMac(hexMacSource: String)
    }

    /** The reader for a device name, or null for a brand without one (UM). */
    fun connectReader(context: Context, name: String, money: String?): Reader? = when {
        name.startsWith("JHL") -> SdkReader(JhlReader(BluetoothSwipeCallback(money)))
        name.startsWith("M2") -> SdkReader(DqReader(DqSwipeCallback(money)))
        name.startsWith("N58") -> NewlandReader(context, money)
        // true: AF's reader gives the import result and the MAC only as return values, so
        // SdkReader posts them on RxBus itself.
        name.startsWith("AF") -> SdkReader(AfReader(PosSwipeCallback(money)), true)
        name.startsWith("DL") -> SdkReader(DlReader(DcSwipeCallback(money)))
        name.startsWith("MP") -> SdkReader(MpReader(NewposSwipeCallback(money)))
        else -> null
    }

    /** A vendor SDK's reader; AF's reports the keys and the MAC only as return values. */
    private class SdkReader(private val sdk: StandInReader, private val returnsOnly: Boolean = false) : Reader {
        override fun connect() = sdk.connect()
        override fun readDeviceInfo() = sdk.readDeviceInfo()
        override fun importWorkKeys(workKey: String?) {
            val ok = sdk.importWorkKeys(workKey)
            if (returnsOnly) RxBus.getInstance().post("af_import_work_key", ok)
        }
        override fun readCard() = sdk.readCard()
        /**
         * pan is dropped: the SDK readers' PIN entry takes no card number. Only NewlandReader
         * passes it on.
         */
        override fun inputPin(pan: String?) = sdk.inputPin()
        override fun calcMac(hexMacSource: String) {
            val mac = sdk.calcMac(hexMacSource)
            if (returnsOnly) RxBus.getInstance().post("af_get_mac", mac)
        }
    }

    /** Newland's reader goes through the app's NewlandDeviceService. */
    private class NewlandReader(context: Context, private val money: String?) : Reader {
        /**
         * init runs at construction, so the service is set up before connect(). Each N58
         * connectReader call builds a new service.
         */
        private val service = NewlandDeviceService(NewlandSwipeCallback(money)).apply { init(context, DeviceConnParams()) }
        override fun connect() = service.connect()
        override fun readDeviceInfo() = service.queryDeviceInfo()
        override fun importWorkKeys(workKey: String?) = service.loadWorkingKeys(workKey)
        override fun readCard() = service.startCardRead(money, 60)
        override fun inputPin(pan: String?) = service.startPinInput(money, pan)
        /**
         * The MAC source arrives as hex text and is turned into raw bytes, e.g. "0A1B" becomes the
         * two bytes 0x0A, 0x1B.
         */
        override fun calcMac(hexMacSource: String) = service.calcMac2(ISOUtils.hex2byte(hexMacSource))
    }

    /** Turns a switch on or off on the server (type 2: delay guarantee), then tells the listener. */
    fun connectDevice(activity: Activity, type: Int, isOpen: Boolean, listener: DelaySwitchListener) {
        // The listener gets the type back, so one listener can tell the switches apart.
        SettingPresenter(activity, WeakReference<SettingCallback>(object : SettingCallback {
            override fun onSettingUpdated(getValue: Boolean, type: Int) = listener.onDelaySwitchUpdated(getValue, type)
        })).updateSetting(isOpen, type)
    }

    /** The merchant's bound devices. */
    fun searchDevices(activity: Activity, listener: DeviceSearchListener) {
        AppInitializer.DeviceDetectNavigator.queryBindDevices(activity, object : DevicesCallback {
            // An empty or null list goes to onNoDevices instead, so posList is never empty here. A
            // failed request calls neither; a toast is shown.
            override fun onDevicesLoaded(posList: List<DevicesInfo>) = listener.onDevicesFound(posList)
            override fun onNoDevices() = listener.onNoDevices()
        })
    }
}

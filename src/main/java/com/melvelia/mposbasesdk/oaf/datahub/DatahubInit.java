/*
 * Holds one process-wide object that listens on the default EventBus for transport setup,
 * authentication and disconnect events, and wires the write and read pipeline to match. A BLE or
 * SPP init event picks the L0 writer for that transport and chains it under WriteL1 and WriteL2.
 * It records the active transport in two static flags and re-registers the pipeline objects on the
 * bus: the writers, reader, session, MPos and, for BLE, a fresh D101Init. A disconnect takes those
 * objects off the bus. The request methods send fixed maintenance commands through whichever L0
 * writer the flags select.
 */
package com.melvelia.mposbasesdk.oaf.datahub;

import android.bluetooth.BluetoothDevice;

import com.melvelia.mposbasesdk.dqentity.AuthInfo;
import com.melvelia.mposbasesdk.dqentity.Status;
import com.melvelia.mposbasesdk.oaf.datahub.aio.BluetoothGattWriteL0;
import com.melvelia.mposbasesdk.oaf.datahub.aio.FieldLengthReadL1;
import com.melvelia.mposbasesdk.oaf.datahub.aio.OutputStreamWriteL0;
import com.melvelia.mposbasesdk.oaf.datahub.aio.WriteL1;
import com.melvelia.mposbasesdk.oaf.datahub.aio.WriteL2;
import com.melvelia.mposbasesdk.oaf.datahub.protocol.MPos;
import com.melvelia.mposbasesdk.oaf.datahub.protocol.PackageUtils;
import com.melvelia.mposbasesdk.oaf.datahub.session.Session;
import com.melvelia.mposbasesdk.org.scf4a.Event;
import com.melvelia.mposbasesdk.utils.LogUtils;

import de.greenrobot.event.EventBus;

public class DatahubInit {
	private static final int AUTH_DELAY = 100;
	/**
	 * Must be declared before the static block below, because static initializers run in textual
	 * order; this way init() registers this already-built instance rather than null.
	 */
	private static DatahubInit ourInstance = new DatahubInit();

	/**
	 * The L0 writers, the L1 and L2 writers, the reader, the session and MPos are created once
	 * here and reused across connections; each init event only reconfigures and re-registers them.
	 */
	private BluetoothGattWriteL0 gattwriterl0 = new BluetoothGattWriteL0();
	/**
	 * Set only by a BLE init whose connected machine is 1, and onEventAsync(AuthInfo) reads its
	 * address and name, so it must be set before an AuthInfo is delivered.
	 */
	private BluetoothDevice mBluetoothDevice;
	private WriteL1 writerl1 = new WriteL1();

	private WriteL2 writerl2 = new WriteL2();

	private FieldLengthReadL1 readl1 = new FieldLengthReadL1();

	private Session session = new Session();

	private MPos mPos = new MPos();

	/**
	 * Static flags naming the active transport: each init event sets one true and the other false,
	 * both stay false until the first init, and a disconnect leaves them as last set.
	 */
	private static boolean is_spp_connected = false;

	private static boolean is_ble_connected = false;

	private OutputStreamWriteL0 outputStreamWriteL0 = new OutputStreamWriteL0();

	/**
	 * Replaced with a new instance on every BLE init and null until the first one; the SPP path
	 * never touches it.
	 */
	private D101Init d101init;

	private PackageUtils packageUtils = new PackageUtils();

	public static DatahubInit getInstance() {
		return ourInstance;
	}

	private DatahubInit() {
		// The session is handed the same PackageUtils object whose protocol version the SPP init
		// sets.
		session.setPackageUtils(packageUtils);
	}

	static {
		init();
	}

	private static void init() {
		// The isRegistered check keeps this instance from being registered twice, which EventBus
		// rejects.
		if (!EventBus.getDefault().isRegistered(ourInstance)) {
			EventBus.getDefault().register(ourInstance);
		}

	}

	/**
	 * Runs on an EventBus async thread and maps the auth status to either a BTConnected event
	 * carrying the device name and address, or a Disconnected event with DeviceDisConnected.
	 */
	public void onEventAsync(AuthInfo ai) {

		String deviceAddress = mBluetoothDevice.getAddress();

		if (ai.getStatus() == Status.OK) {
			LogUtils.debug("Auth OK");
			EventBus.getDefault().post(new Event.BTConnected(mBluetoothDevice.getName(), deviceAddress));


		} else {
			EventBus.getDefault().post(
					new Event.Disconnected(Event.ErrorCode.DeviceDisConnected));
			LogUtils.error("Auth FAIL");
		}

	}

	/**
	 * BLE连接初始化，设置写通道并重新注册数据处理对象
	 *
	 * @param bleInit BLE连接信息
	 */
	public void onEventAsync(Event.BLEInit bleInit) {

		LogUtils.debug("Event.BLEInit");
		
		is_spp_connected = false;
		is_ble_connected = true;
		// The session is reset and the old D101Init is taken off the bus before a new one is
		// built, so the old one stops receiving events before its replacement is registered.
		session.reSetMpos();
		if (null != d101init && EventBus.getDefault().isRegistered(d101init)) {
			EventBus.getDefault().unregister(d101init);
		}
		d101init = new D101Init();
		LogUtils.error("connected to machine = {}", bleInit.getConnectedMachine() + "");
		d101init.setRssi(bleInit);
		// The session takes its RSSI from the new D101Init only after setRssi has filled that
		// value from the init event.
		session.setRssi(d101init.getRssi());
        gattwriterl0.setBluetoothGatt(bleInit.getBluetoothGatt());
        gattwriterl0.setWriteChara(bleInit.getWriteChara());
        // The connected-machine value also decides the GATT write type: any value other than 1
        // makes write() use no-response writes.
        gattwriterl0.setIsD101Connect(bleInit.getConnectedMachine());
        writerl1.setL0(gattwriterl0);
        writerl2.setL1(writerl1);
		// true marks a BLE link for WriteL2; the SPP path passes false.
		writerl2.setConnectionType(true);


		// Unregistering everything first and then registering leaves each pipeline object
		// registered exactly once, including the new D101Init.
		unregDatahub();
		regDatahub();

		// For any other machine, mBluetoothDevice keeps the device from an earlier connection or
		// stays null.
		if (1 == bleInit.getConnectedMachine()) {
			mBluetoothDevice = bleInit.getDevice();
    	}

	}

	/**
	 * Removes the pipeline from the bus but keeps this instance registered, so a later BLE or SPP
	 * init can rebuild it.
	 */
	public void onEventAsync(Event.Disconnected disconnected) {

		unregDatahub();

	}

	/**
	 * SPP连接初始化，设置写通道并重新注册数据处理对象
	 * @param outStream 蓝牙输出流
	 */
	public void onEventAsync(Event.SPPInitOutStream outStream) {
		LogUtils.debug("Event.SPPInitOutStream");
		is_spp_connected = true;
		is_ble_connected = false;
		session.reSetMpos();
		// SPP always forces protocol M2 on the shared PackageUtils, while the BLE path leaves the
		// version as it was.
		packageUtils.setProtocolVersion(PackageUtils.ProtocolType.M2);
		this.outputStreamWriteL0.setOut(outStream.getOutStream());
		writerl1.setL0(outputStreamWriteL0);
		writerl2.setL1(writerl1);
		writerl2.setConnectionType(false);
		unregDatahub();
		regDatahub();
	}

	/**
	 * Each registration is guarded, so calling this twice does not register an object twice;
	 * D101Init is registered only after a BLE init has created it.
	 */
	public void regDatahub(){
		if (!EventBus.getDefault().isRegistered(writerl1)) {
			EventBus.getDefault().register(writerl1);
		}
		if (!EventBus.getDefault().isRegistered(writerl2)) {
			EventBus.getDefault().register(writerl2);
		}
		if (!EventBus.getDefault().isRegistered(readl1)) {
			EventBus.getDefault().register(readl1);
		}
		if (!EventBus.getDefault().isRegistered(session)) {
			EventBus.getDefault().register(session);
		}
		if (!EventBus.getDefault().isRegistered(mPos)) {
			EventBus.getDefault().register(mPos);
		}

		if (null != d101init) {
			if (!EventBus.getDefault().isRegistered(d101init)) {
				EventBus.getDefault().register(d101init);
			}
		}
	}

	/**
	 * 清空密钥
	 * */
	public void requestClearKey()
	{
		// BLE is checked first; if neither flag is set, as before any init event, nothing is sent.
		if (is_ble_connected && gattwriterl0 !=null)
		{
			gattwriterl0.clearKey();
		}
		else if(is_spp_connected && outputStreamWriteL0 !=null)
		{
			outputStreamWriteL0.clearKey();
		}
	}


	/**
	 * 清空SN
	 * */
	public void requestClearSN()
	{
		if (is_ble_connected && gattwriterl0 !=null)
		{
			gattwriterl0.clearSN();
		}
		else if(is_spp_connected && outputStreamWriteL0 !=null)
		{
			outputStreamWriteL0.clearSN();
		}
	}

	/**
	 * 与设备断开连接
	 * */
	public void requestResetMpos(byte[] instruction)
	{
		// The writer sends its own fixed frame, and only when the first two bytes of instruction
		// match CMD_MANAGE_CLOSEDEVICE.
		if (is_ble_connected && gattwriterl0 !=null)
		{
			gattwriterl0.resetMpos(instruction);
		}
		else if(is_spp_connected && outputStreamWriteL0 !=null)
		{
			outputStreamWriteL0.resetMpos(instruction);
		}
	}


	/**
	 * 更新21组密钥
	 * */
	public void requestUpdate21()
	{
		if (is_ble_connected && gattwriterl0 !=null)
		{
			gattwriterl0.update21();
		}
		else if(is_spp_connected && outputStreamWriteL0 !=null)
		{
			outputStreamWriteL0.update21();
		}
	}


	/**
	 * Does nothing if the instance is already off the bus; once unregistered, nothing here
	 * registers it again, because init() runs only from the static initializer.
	 */
	public void uninit() {
		if (EventBus.getDefault().isRegistered(ourInstance)) {
			unregDatahub();
			EventBus.getDefault().unregister(ourInstance);
		}
	}


	/**
	 * Mirrors regDatahub; d101init is non-null only after a BLE init.
	 */
	public void unregDatahub(){
		if (EventBus.getDefault().isRegistered(writerl1)) {
			EventBus.getDefault().unregister(writerl1);
		}
		if (EventBus.getDefault().isRegistered(writerl2)) {
			EventBus.getDefault().unregister(writerl2);
		}
		if (EventBus.getDefault().isRegistered(readl1)) {
			EventBus.getDefault().unregister(readl1);
		}
		if (EventBus.getDefault().isRegistered(session)) {
			EventBus.getDefault().unregister(session);
		}
		if (EventBus.getDefault().isRegistered(mPos)) {
			EventBus.getDefault().unregister(mPos);
		}

		if (null != d101init) {
			EventBus.getDefault().unregister(d101init);
		}
	}

}

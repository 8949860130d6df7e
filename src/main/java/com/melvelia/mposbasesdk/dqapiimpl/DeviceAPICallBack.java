/*
 * Receives device result objects, one handler method per result type, and forwards fields of each
 * to the CallBackDeviceInterface listener stored by setCallback; while no listener is set, those
 * results are dropped. The firmware result differs: a zero state calls back into
 * DeviceAPI.getInit() to send the next chunk, so this class and DeviceAPI together form the OTA
 * transfer loop. DeviceAPI creates one shared instance and passes it to c.a().a.
 */
package com.melvelia.mposbasesdk.dqapiimpl;

import com.melvelia.mposbasesdk.dqapi.CallBackDeviceInterface;
import com.melvelia.mposbasesdk.dqentity.BMac;
import com.melvelia.mposbasesdk.dqentity.BName;
import com.melvelia.mposbasesdk.dqentity.BatteryInfo;
import com.melvelia.mposbasesdk.dqentity.BleAddressName;
import com.melvelia.mposbasesdk.dqentity.CloseDevice;
import com.melvelia.mposbasesdk.dqentity.DevQrcode;
import com.melvelia.mposbasesdk.dqentity.DevRandom;
import com.melvelia.mposbasesdk.dqentity.GetSNResult;
import com.melvelia.mposbasesdk.dqentity.HWVer;
import com.melvelia.mposbasesdk.dqentity.MposHome;
import com.melvelia.mposbasesdk.dqentity.MposReset;
import com.melvelia.mposbasesdk.dqentity.Psam;
import com.melvelia.mposbasesdk.dqentity.ResultUpdateAppFirmware;
import com.melvelia.mposbasesdk.dqentity.SetSNResult;
import com.melvelia.mposbasesdk.dqentity.UpdateProgress;
import com.melvelia.mposbasesdk.oaf.datahub.protocol.RequestData;

import de.greenrobot.event.c;

public class DeviceAPICallBack {
	/**
	 * Set by setCallback; every handler checks it for null, except the zero-state firmware path.
	 */
	private CallBackDeviceInterface callBackDeviceInterface;
	UpdateProgress process = new UpdateProgress();

	private void writeData(byte[] cmd, byte[] idata) {
		c.a().d(new RequestData(cmd, idata));
	}

	/**
	 * Passes the whole HWVer object on, while most other handlers pass only selected fields such
	 * as the state command.
	 */
	public void onEvent(HWVer result) {
		if (callBackDeviceInterface != null) {
			callBackDeviceInterface.onReceiveDeviceInfo(result);
		}
	}

	public void onEventMainThread(BMac result) {
		if (callBackDeviceInterface != null) {
			callBackDeviceInterface.onReceiveSetBleName(result.getStateCommand());
		}
	}

	public void onEventMainThread(BName result) {
		if (callBackDeviceInterface != null) {
			callBackDeviceInterface.onReceiveSetBleName(result.getStateCommand());
		}
	}

	public void onEventMainThread(BatteryInfo result) {
		if (callBackDeviceInterface != null) {
			callBackDeviceInterface.onReceiveBatteryState(result.getStateCommand(), result.getBatttery());
		}
	}

	public void onEventMainThread(BleAddressName result) {
		if (callBackDeviceInterface != null) {
			callBackDeviceInterface.onReceiveBleAddressAndName(result.getAddress(), result.getName());
		}
	}

	public void onEventMainThread(CloseDevice result) {
		if (callBackDeviceInterface != null) {
			callBackDeviceInterface.onReceiveCloseDevice(result.getStateCommand());
		}
	}

	public void onEventMainThread(DevQrcode result) {
		if (callBackDeviceInterface != null) {
			callBackDeviceInterface.onReceiveDevQrcode(result.getStateCommand());
		}
	}

	public void onEventMainThread(DevRandom result) {
		if (callBackDeviceInterface != null) {
			callBackDeviceInterface.onReceiveRondom(result.getRandomData());
		}
	}

	public void onEventMainThread(GetSNResult result) {
		if (callBackDeviceInterface != null) {
			callBackDeviceInterface.onReceiveGetSn(result.getStateCommand(),result.getSN());
		}
	}

	public void onEventMainThread(MposHome result) {
		if (callBackDeviceInterface != null) {
			callBackDeviceInterface.onReceiveMposBackMain(result.getStateCommand());
		}
	}

	public void onEventMainThread(MposReset result) {
		if (callBackDeviceInterface != null) {
			callBackDeviceInterface.onReceiveMposReset(result.getStateCommand());
		}
	}

	public void onEventMainThread(Psam result) {
		if (callBackDeviceInterface != null) {
			callBackDeviceInterface.onReceiveSetPsam(result.getStateCommand());
		}
	}

	/**
	 * Like the other handlers, this one checks the listener for null. A non-zero state ends OTA
	 * progress with that state. A zero state advances the transfer through the instance from
	 * DeviceAPI.getInit(), which must already exist.
	 */
	public void onEventMainThread(ResultUpdateAppFirmware result) {
		// A non-zero state ends the transfer loop: no further chunk is sent, and DeviceAPI keeps
		// its startReadPoint until the next start resets it.
		if(result.getStateCommand()!= 0){
			UpdateProgress progress = new UpdateProgress();
			progress.setState(result.getStateCommand());
			if (callBackDeviceInterface != null) {
				callBackDeviceInterface.onReceiveOTAProgress(progress);
			}
		}
		else {
			// Progress for a zero state is reported inside onDownloadFileMeddle, not here.
			DeviceAPI.getInit().onDownloadFileMeddle(result);
		}
	}

	public void onEventMainThread(SetSNResult result) {
		if (callBackDeviceInterface != null) {
			callBackDeviceInterface.onReceiveSetSn(result.getStateCommand());
		}
	}

	/**
	 * Replaces any earlier listener. A null value makes every handler drop its result, except the
	 * zero-state firmware path.
	 */
	public void setCallback(CallBackDeviceInterface callBackDeviceInterface) {
		this.callBackDeviceInterface = callBackDeviceInterface;

	}
}

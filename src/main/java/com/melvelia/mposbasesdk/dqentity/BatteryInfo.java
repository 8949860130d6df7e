/*
 * Decodes a battery reading from the first two BCD bytes of a successful reply.
 */
package com.melvelia.mposbasesdk.dqentity;

import com.melvelia.mposbasesdk.utils.ByteUtils;
import com.melvelia.mposbasesdk.utils.ParseRespondCode;

import java.io.Serializable;

public class BatteryInfo implements Serializable{

	private double battery;
	private int stateCommand;
	public BatteryInfo(byte[] data, byte[] rsp) {
		stateCommand = ParseRespondCode.isRespondSuccess(rsp, data);
		if (stateCommand != 0) {
			return;
		}
		byte[] batteryByte = new byte[2];
		System.arraycopy(data, 0, batteryByte, 0, 2);
		// The BCD value is made into digits, padded to four and given a point after the first
		// digit. For example, 372 becomes "0372", then "0.372", which gives 0.372.
		String a = "" + ByteUtils.bcdByteArray2Int(batteryByte);
		
		switch (a.length()) {
		case 0: {
			a = "0000";
			break;
		}
		case 1: {
			a = "000" + a;
			break;
		}
		case 2: {
			a = "00" + a;
			break;
		}
		case 3: {
			a = "0" + a;
			break;
		}
		case 4:
		// Five or more digits are left as they are, so the point still goes after the first one.
		default:
			break;
		}

		StringBuffer p = new StringBuffer(a);
		p.insert(1, ".");
		a = p.toString();
		
		battery = Double.parseDouble(a);
	}
	
	public double getBatttery() {
		return battery;
	}
	
	public int getStateCommand() {
		return stateCommand;
	}
	public void setmV(double tmp) {
		this.battery = tmp;
	}
}

/*
 * Parses a MAC reply as a type byte, then a MAC whose size depends on the type, then any remaining
 * bytes as macRandom. Fields stay at their defaults when the ParseRespondCode result is nonzero or
 * the data is empty.
 */
package com.melvelia.mposbasesdk.dqentity;

import com.melvelia.mposbasesdk.utils.ParseRespondCode;

import java.io.Serializable;

public class PinpadMacData implements Serializable {
	private int type;
	private byte[] macdata;
	private byte[] macRandom;
	private int stateCommand;
	public PinpadMacData(byte[] data, byte[] rsp) {
		stateCommand = ParseRespondCode.isRespondSuccess(rsp, data);
		if (stateCommand != 0) {
			return;
		}

		if (data == null || data.length == 0) {
			return;
		}

		if (data.length < 1) {
			return;
		}

		int length;
		// type is the signed byte value, so values above 127 come out negative and take the 4-byte
		// branch.
		type = data[0];
		// types 5 and 10 carry an 8-byte MAC, all others a 4-byte MAC
		if (type == 5 || type == 10) {
			length = 8;
			macdata = new byte[length];
			System.arraycopy(data, 1, macdata, 0, length);
			// For example, type 5 with 12 bytes gives an 8-byte MAC and 3 random bytes. Unlike
			// PinBlock, macRandom becomes an empty array rather than null when nothing follows the
			// MAC.
			if (data.length > length + 1) {
				macRandom = new byte[data.length - (length + 1)];
				System.arraycopy(data, 1 + length, macRandom, 0, data.length
						- (length + 1));
			} else {
				macRandom = new byte[0];
			}
		} else {
			length = 4;
			macdata = new byte[length];
			System.arraycopy(data, 1, macdata, 0, length);
			if (data.length > length + 1) {
				macRandom = new byte[data.length - (length + 1)];
				System.arraycopy(data, 1 + length, macRandom, 0, data.length
						- (length + 1));
			} else {
				macRandom = new byte[0];
			}
		}
	}
	
	public byte[] getMacData() {
		return macdata;
	}

	public int getStateCommand() {
		return stateCommand;
	}
	
	public int getType() {
		return type;
	}
	public byte[] getmacRandom() {
		return macRandom;
	}
	
	
}

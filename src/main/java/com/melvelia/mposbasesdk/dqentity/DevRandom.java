/*
 * Extracts device-generated random bytes from a successful reply; otherwise randomData stays null.
 */
package com.melvelia.mposbasesdk.dqentity;

import com.melvelia.mposbasesdk.utils.ParseRespondCode;

import java.io.Serializable;

public class DevRandom implements Serializable {
	private int stateCommand;
	private byte[] randomData;
	public DevRandom(byte[] data, byte[] rsp) {
		stateCommand = ParseRespondCode.isRespondSuccess(rsp, data);
		if (stateCommand != 0) {
			return;
		}
		if (data.length < 1) {
			return;
		}
		// The array is sized to the whole reply, but only the first eight bytes are copied into
		// it.
		randomData = new byte[data.length];
		System.arraycopy(data, 0, randomData, 0, 8);
	}
	
	public byte[] getRandomData() {
		return randomData;
	}

	public int getStateCommand() {
		return stateCommand;
	}
}

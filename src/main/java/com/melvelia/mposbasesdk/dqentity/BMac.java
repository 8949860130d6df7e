/*
 * Keeps only the command result code that ParseRespondCode derives from a device reply, where zero
 * means success.
 */
package com.melvelia.mposbasesdk.dqentity;

import com.melvelia.mposbasesdk.utils.ParseRespondCode;

import java.io.Serializable;

public class BMac implements Serializable {
	private int stateCommand;
	public BMac(byte[] data, byte[] rsp) {
		stateCommand = ParseRespondCode.isRespondSuccess(rsp, data);
	}

	public int getStateCommand() {
		return stateCommand;
	}
}

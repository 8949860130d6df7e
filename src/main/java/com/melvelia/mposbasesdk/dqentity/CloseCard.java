/*
 * Records only the ParseRespondCode result for a reply, where zero means success.
 */
package com.melvelia.mposbasesdk.dqentity;

import com.melvelia.mposbasesdk.utils.ParseRespondCode;

import java.io.Serializable;

public class CloseCard implements Serializable {
	private int stateCommand;
	public CloseCard(byte[] data, byte[] rsp) {
		stateCommand = ParseRespondCode.isRespondSuccess(rsp, data);
	}

	public int getStateCommand() {
		return stateCommand;
	}
}

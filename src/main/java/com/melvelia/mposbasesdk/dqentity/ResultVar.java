/*
 * Copies a successful reply whole into a new array.
 */
package com.melvelia.mposbasesdk.dqentity;

import com.melvelia.mposbasesdk.utils.ParseRespondCode;

import java.io.Serializable;

public class ResultVar implements Serializable {
	private byte[] data;
	private int stateCommand;
	
	public ResultVar(byte[] bA, byte[] rsp) {
		stateCommand = ParseRespondCode.isRespondSuccess(rsp, bA);
		if (stateCommand != 0) {
			return;
		}

		// A null or empty reply gives an empty array, while a nonzero command code leaves data
		// null.
		if (bA != null && bA.length != 0) {
			try {
				data = new byte[bA.length];
				System.arraycopy(bA, 0, data, 0, bA.length);
				return;
			} catch (Exception e) {
			}
		}
		data = new byte[0];
	}

	public int getStateCommand() {
		return stateCommand;
	}
	
	public byte[] getVar() {
		return data;
	}
}

/*
 * Holds a status integer passed in by the caller, with no parsing.
 */
package com.melvelia.mposbasesdk.dqentity;

import java.io.Serializable;

public class BtOp implements Serializable {
	private int status;
	public BtOp(int statusVal) {
		status = statusVal;
	}

	public int getStatus() {
		return status;
	}
}

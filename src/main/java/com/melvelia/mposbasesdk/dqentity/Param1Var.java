/*
 * Builds a request payload from an op code followed by a data array.
 */
package com.melvelia.mposbasesdk.dqentity;

import java.io.Serializable;

public class Param1Var implements Serializable {
	private int op;
	private byte[] data;
	public Param1Var(int i, byte[] bA) {
		data = bA;
		op = i;
	}

	public byte[] toBytes() {
		int len = data.length;
        byte[] result = new byte[(1 + len)];
        // Only the low 8 bits of op survive the cast. For example, op 2 and data {0x10, 0x20} give
        // {0x02, 0x10, 0x20}.
        result[0] = new byte[]{(byte) op}[0];
        System.arraycopy(data, 0, result, 1, len);
		return result;
	}
}

/*
 * Parses a PIN block reply into a type byte, an unsigned length byte, the PIN block, and any
 * trailing random bytes.
 */
package com.melvelia.mposbasesdk.dqentity;

import com.melvelia.mposbasesdk.utils.ParseRespondCode;

import java.io.Serializable;

public class PinBlock implements Serializable {
	private int type;
	private int pinblocklen;
	private byte[] pinblockdata;
	private int stateCommand;
	private byte[] pinRandom;
	public PinBlock(byte[] data, byte[] rsp) {
		stateCommand = ParseRespondCode.isRespondSuccess(rsp, data);
		if (stateCommand != 0) {
			return;
		}

		if (data == null) {
			return;
		}

		if (data.length < 1) {
			return;
		}

		// A lone byte yields an empty block, and type stays 0.
		if (data.length == 1) {
			pinblocklen = 0;
			pinblockdata = new byte[0];
			return;
		}

		byte[] bA = new byte[1];
		System.arraycopy(data, 0, bA, 0, 1);

		type = bA[0];
		// The length byte is read unsigned and clamped to the bytes that follow. With 12 bytes and
		// data[1]=8, the block is 8 bytes and pinRandom gets 2. With data[1]=0xFF, the block takes
		// all 10 bytes.
		pinblocklen = Math.min(data[1] & 0xff, data.length - 2);
		pinblockdata = new byte[pinblocklen];
		System.arraycopy(data, 2, pinblockdata, 0, pinblocklen);

		int offset = 2 + pinblocklen;
		int length = data.length - offset;

		// When no bytes follow the block, pinRandom stays null.
		if (length > 0) {
			pinRandom = new byte[length];
			System.arraycopy(data, offset, pinRandom, 0, length);
		}
	}

	

	public byte[] getPinRandom() {
		return pinRandom;
	}

	public int getStateCommand() {
		return stateCommand;
	}
	
	public int getType() {
		return type;
	}
	public byte[] getpinblockdata() {
		return pinblockdata;
	}
	
	public int getpinblocklen() {
		return pinblocklen;
	}
}

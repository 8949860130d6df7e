/*
 * Decodes a fixed-offset device information block into string fields. Text fields are read as
 * UTF-8 and trimmed, which strips padding spaces and NULs. Flag and ID fields become hex text
 * through ByteUtils, and the KSN uses byteArray2HexString. The parse runs only when
 * ParseRespondCode returns zero.
 */
package com.melvelia.mposbasesdk.dqentity;

import com.melvelia.mposbasesdk.utils.ByteUtils;
import com.melvelia.mposbasesdk.utils.ParseRespondCode;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class HWVer implements Serializable {
	private String machineIFN;
	private String appVersion;
	private String personalStatus;
	private String productConfig;
	private String devStatus;
	private String fWVersion;
	private String ksnOrpsam;
	private String productID;
	private String hardwareVersion;
	private String productSN;
	private int stateCommand;
	private String bootVersion;
	private String firmID;
	
	/**
	 * Layout in bytes: 0-15 machine text, 16 personal status, 17-32 app version, 33-42 product
	 * config, 43 device status, 44-59 firmware, 60-67 KSN, 68-69 product ID, 70-71 firm ID, 72-85
	 * serial, 86-91 hardware, 92-107 boot version. A successful reply therefore needs at least 108
	 * bytes.
	 */
	public HWVer(byte[] data, byte[] rsp) {
		stateCommand = ParseRespondCode.isRespondSuccess(rsp, data);
		if (stateCommand != 0) {
			return;
		}
		byte[] bA = new byte[16];
		System.arraycopy(data, 0, bA, 0, 16);
		try {
			machineIFN = new String(bA, "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			machineIFN = "";
		}

		byte[] bB = new byte[1];
		System.arraycopy(data, 16, bB, 0, 1);
		// The single flag byte is turned into hex digits by way of its binary string form.
		String strb = ByteUtils.binaryString2hexString(ByteUtils.hexByteArray2BinaryStr(bB));
		personalStatus = strb;

		byte[] bC = new byte[16];
		System.arraycopy(data, 17, bC, 0, 16);
		try {
			appVersion = new String(bC, "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			appVersion = "";
		}

		byte[] bD = new byte[8];
		System.arraycopy(data, 33, bD, 0, 8);
		try {
			productConfig = new String(bD, "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			productConfig = "";
		}
		// Only bytes 41-42 are appended as hex.
		byte[] bM = new byte[2];
		System.arraycopy(data, 41, bM, 0, 2);
		// productConfig is the trimmed 8-byte text followed directly by these hex digits, with no
		// separator.
		productConfig = productConfig + ByteUtils.binaryString2hexString(ByteUtils.hexByteArray2BinaryStr(bM));


		byte[] bL = new byte[1];
		System.arraycopy(data, 43, bL, 0, 1);
		devStatus = ByteUtils.binaryString2hexString(ByteUtils.hexByteArray2BinaryStr(bL));


		byte[] bE = new byte[16];
		System.arraycopy(data, 44, bE, 0, 16);
		try {
			fWVersion = new String(bE, "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			fWVersion = "";
		}

		byte[] bF = new byte[8];
		System.arraycopy(data, 60, bF, 0, 8);
		// All eight bytes are rendered as hex, not decoded as text.
		ksnOrpsam = ByteUtils.byteArray2HexString(bF);

		byte[] bG = new byte[2];
		System.arraycopy(data, 68, bG, 0, 2);
		productID = ByteUtils.binaryString2hexString(ByteUtils.hexByteArray2BinaryStr(bG));

		byte[] bK = new byte[2];
		System.arraycopy(data, 70, bK, 0, 2);
		firmID = ByteUtils.binaryString2hexString(ByteUtils.hexByteArray2BinaryStr(bK));

		byte[] bH = new byte[14];
		System.arraycopy(data, 72, bH, 0, 14);
		try {
			productSN = new String(bH, "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			productSN = "";
		}
		byte[] bI = new byte[6];
		System.arraycopy(data, 86, bI, 0, 6);
		try {
			hardwareVersion = new String(bI, "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			hardwareVersion = "";
		}

		byte[] bJ = new byte[16];
		System.arraycopy(data, 92, bJ, 0, 16);
		try {
			bootVersion = new String(bJ, "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			bootVersion = "";
		}
	}
	
	public String getAppVersion() {
		return appVersion;
	}
	
	public String getBootVersion() {
		return bootVersion;
	}
	
	public String getDevStatus() {
		return devStatus;
	}
	
	public String getFWVersion() {
		return fWVersion;
	}
	public String getFirmID() {
		return firmID;
	}
	
	public String getHardwareVersion() {
		return hardwareVersion;
	}
	
	public String getKsn() {
		return ksnOrpsam;
	}
	
	public String getMachineIFN() {
		return machineIFN;
	}
	
	public String getPersonalStatus() {
		return personalStatus;
	}
	
	public String getProductID() {
		return productID;
	}
	
	public String getProductSN() {
		return productSN;
	}
	
	public String getPruductConfig() {
		return productConfig;
	}

	public int getStateCommand() {
		return stateCommand;
	}
}

/*
 * Packs key management requests (working key, management keys, key check value, encrypt/decrypt)
 * into byte payloads and hands each one, with its PackageUtils command, to c.a().d as a
 * RequestData. Replies are handled by the static PCIKEYAPICallBack, which all instances share.
 * That handler forwards them to the CallBackPCIKeyInterface listener given to setCallback. Each
 * request that sends returns as soon as its payload is handed off.
 */
package com.melvelia.mposbasesdk.dqapiimpl;

import com.melvelia.mposbasesdk.dqapi.CallBackPCIKeyInterface;
import com.melvelia.mposbasesdk.dqapi.RequestPCIKeyInterface;
import com.melvelia.mposbasesdk.oaf.datahub.protocol.PackageUtils;
import com.melvelia.mposbasesdk.oaf.datahub.protocol.RequestData;
import com.melvelia.mposbasesdk.utils.ByteUtils;

import de.greenrobot.event.c;

public class PCIKEYAPI implements RequestPCIKeyInterface {
	private CallBackPCIKeyInterface callBackPCIKeyInterface;
	/**
	 * Static, so all PCIKEYAPI instances share one handler and whichever listener setCallback
	 * stored last.
	 */
	private static PCIKEYAPICallBack pcikeyAPICallBack;

	public PCIKEYAPI() {

		if (pcikeyAPICallBack == null) {
			pcikeyAPICallBack = new PCIKEYAPICallBack();
		}
		if (!c.a().b(pcikeyAPICallBack)) {
			c.a().a(pcikeyAPICallBack);
		}
	}

	public static void unRegister() {
		c.a().c(pcikeyAPICallBack);
	}

	private void writeData(byte[] cmd, byte[] idata) {
		c.a().d(new RequestData(cmd, idata));
	}

	/**
	 * 刷新工作密钥
	 * 
	 * @param arg_keytype
	 *            第1字节参数
	 * @param arg_keyverison
	 *            第2字节参数
	 * @param arg_keyindex
	 *            第3字节参数
	 * @param arg_keylength
	 *            第4字节参数
	 * @param arg_keyxtend
	 *            密钥体长度
	 * @param arg_keyvalue
	 *            密钥体(N字节)
	 * 
	 */
	public void requestUpdateWorkingKey(int arg_keytype, int arg_keyverison, int arg_keyindex, int arg_keylength,
			int arg_keyxtend, byte[] arg_keyvalue) {
		byte[] cmd = PackageUtils.CMD_PCIKEYMANAGE_LOADWK;
		// Payload is four one-byte fields (the low eight bits of each int) plus arg_keyxtend key
		// bytes, so arg_keyxtend 16 gives 20 bytes. arg_keyvalue must hold at least arg_keyxtend
		// bytes.
		byte[] keydata = new byte[4 + arg_keyxtend];
		int i = 0;
		keydata[i] = (byte) (arg_keytype & 0xFF);
		i++;
		keydata[i] = (byte) (arg_keyverison & 0xFF);
		i++;
		keydata[i] = (byte) (arg_keyindex & 0xFF);
		i++;
		keydata[i] = (byte) (arg_keylength & 0xFF);
		i++;
		for (int j = 0; j < arg_keyxtend; j++, i++) {
			keydata[i] = arg_keyvalue[j];
		}
		writeData(cmd, keydata);
	}

	/**
	 * 刷新管理密钥
	 * 
	 * @param arg_keyway
	 *            密钥模式(1字节) (17:刷新TMK密钥/20:刷新TEK密钥/22:刷新认证密钥)
	 * @param arg_keyindex
	 *            密钥索引(1字节)(刷新TEK密钥时才有)
	 * @param arg_keyversion
	 *            密钥版本(1字节)
	 * @param arg_keylength
	 *            密钥长度
	 * @param arg_keyvalue
	 *            密钥体(N字节)
	 */
	public void requestUpdatemanageKey(int arg_keyway, int arg_keyindex, int arg_keyversion, int arg_keylength,
			byte[] arg_keyvalue) {
		byte[] cmd = new byte[0];
		// Two leading bytes plus the key, so a 16-byte key gives 18 bytes.
		byte[] manageKeyData = new byte[0 + arg_keylength + 2];
		int i = 0;
		// Mode 0x14 (20) uses CMD_PCIKEYMANAGE_LOADTEK and puts arg_keyindex in the first byte.
		// 0x16 (22) and 0x11 (17) put 0 there instead. Any other mode returns without sending
		// anything.
		if (arg_keyway == 0x14) {
			cmd = PackageUtils.CMD_PCIKEYMANAGE_LOADTEK;
			manageKeyData[i] = ByteUtils.intByte(arg_keyindex);
		} else if (arg_keyway == 0x16) {
			cmd = PackageUtils.CMD_PCIKEYMANAGE_LOADAUTHENKEY;
			manageKeyData[i] = ByteUtils.intByte(0);
		} else if (arg_keyway == 0x11) {
			cmd = PackageUtils.CMD_PCIKEYMANAGE_LOADTMK;
			manageKeyData[i] = ByteUtils.intByte(0);
		} else {
			return;
		}
		i++;
		manageKeyData[i] = ByteUtils.intByte(arg_keyversion);
		i++;
		// arg_keyvalue must hold at least arg_keylength bytes.
		for (int j = 0; j < arg_keylength; j++, i++) {
			manageKeyData[i] = arg_keyvalue[j];
		}
		writeData(cmd, manageKeyData);
	}

	/**
	 * 获取密钥值校验器
	 * 
	 * @param arg_keyway
	 *            密钥模式(1字节)
	 * @param arg_keyindex
	 *            密钥索引(1字节)
	 */
	public void requestGetKeyCheckValue(int arg_keyway, int arg_keyindex) {
		byte[] cmd = PackageUtils.CMD_PCIKEYMANAGE_GETKEYCHECKVALUE;
		// Two bytes: the mode, then the index, each cut to its low eight bits.
		byte[] keycheckvelueparam = new byte[0 + 2];
		keycheckvelueparam[0] = (byte) (arg_keyway & 0xFF);
		keycheckvelueparam[1] = (byte) (arg_keyindex & 0xFF);
		writeData(cmd, keycheckvelueparam);
	}

	/**
	 * 管理密钥加、解密
	 * 
	 * @param arg_keyway
	 *            加密/解密模式(1字节)
	 * @param arg_encryptdirection
	 *            加密/解密方向(1字节)
	 * @param arg_keylength
	 *            待加密/解密的数据长度(1字节)
	 * @param arg_rawdata
	 *            原始数据
	 */
	public void requestEncryptedData(int arg_keyway, int arg_encryptdirection, int arg_keylength, byte[] arg_rawdata) {
		byte[] cmd = PackageUtils.CMD_PCIKEYMANAGE_ENCRYPTEDDATA;
		// Three header bytes (mode, direction, length), then the data. The length byte keeps only
		// the low eight bits of arg_keylength, so it matches the number of data bytes only for
		// values 0..255.
		byte[] encryptydirectionparam = new byte[0 + (arg_keylength + 3)];
		int i = 0;
		encryptydirectionparam[i] = (byte) (arg_keyway & 0xFF);
		i++;
		encryptydirectionparam[i] = (byte) (arg_encryptdirection & 0xFF);
		i++;
		encryptydirectionparam[i] = (byte) (arg_keylength & 0xFF);
		i++;
		for (int j = 0; j < arg_keylength; j++, i++) {
			encryptydirectionparam[i] = arg_rawdata[j];
		}
		writeData(cmd, encryptydirectionparam);
	}

	/**
	 * A null listener calls the static unRegister, which affects every PCIKEYAPI instance.
	 * Otherwise the listener is kept both here and in the shared handler, and c.a().a is called
	 * when c.a().b returns false for it.
	 */
	public void setCallback(CallBackPCIKeyInterface callBackPCIKeyInterface) {
		if (callBackPCIKeyInterface == null) {
			PCIKEYAPI.unRegister();
		} else {
			this.callBackPCIKeyInterface = callBackPCIKeyInterface;
			pcikeyAPICallBack.setCallback(callBackPCIKeyInterface);
			if (!c.a().b(pcikeyAPICallBack)) {
				c.a().a(pcikeyAPICallBack);
			}
		}
	}

}

/*
 * Receives PCIKEYResult objects and forwards each one to the CallBackPCIKeyInterface listener,
 * picking the listener method by the result's instruction. Results that arrive before setCallback
 * supplies a listener are dropped.
 */
package com.melvelia.mposbasesdk.dqapiimpl;

import com.melvelia.mposbasesdk.dqapi.CallBackPCIKeyInterface;
import com.melvelia.mposbasesdk.dqentity.UpdateProgress;
import com.melvelia.mposbasesdk.oaf.datahub.protocol.RequestData;
import com.melvelia.mposbasesdk.oaf.key.PCIKEYResult;

import de.greenrobot.event.c;

public class PCIKEYAPICallBack {
	private CallBackPCIKeyInterface callBackPCIKeyInterface;
	UpdateProgress process = new UpdateProgress();

	private void writeData(byte[] cmd, byte[] idata) {
		c.a().d(new RequestData(cmd, idata));
	}

	/**
	 * Only LOADWK, GETKEYCHECKVALUE and ENCRYPTEDDATA get their own branches. Every other
	 * instruction goes to onReceiveUpdatemanageKey with the whole result.
	 */
	public void onEventBackgroundThread(PCIKEYResult result) {
		if (callBackPCIKeyInterface != null) {
			if (result.getPCIKEYInstruction() == PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADWK) {
					callBackPCIKeyInterface.onReceiveUpdateWorkingKey(result);
			} else if (result.getPCIKEYInstruction() == PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_GETKEYCHECKVALUE) {
				callBackPCIKeyInterface.onReceiveGetKeyCheckValue(result.getStateCommand(),result.getresponsedata());
			} else if (result.getPCIKEYInstruction() == PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_ENCRYPTEDDATA) {
				callBackPCIKeyInterface.onReceiveEncryptedData(result.getStateCommand(), result.getresponsedataLength(), result.getresponsedata());
			}else {
				callBackPCIKeyInterface.onReceiveUpdatemanageKey(result);
			}
		}
	}

	public void setCallback(CallBackPCIKeyInterface callBackPCIKeyInterface) {
		this.callBackPCIKeyInterface = callBackPCIKeyInterface;

	}
}

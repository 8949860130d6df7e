package com.newland.mtype.module.common.emv;

/** Stands in for the Newland SDK's EMV flow listener; the stand-in only asks to go online. */
public interface EmvControllerListener {
    void onRequestSelectApplication(EmvTransController transController, EmvTransInfo transInfo) throws Exception;

    void onRequestTransferConfirm(EmvTransController transController, EmvTransInfo transInfo) throws Exception;

    void onRequestPinEntry(EmvTransController transController, EmvTransInfo transInfo) throws Exception;

    void onRequestOnline(EmvTransController transController, EmvTransInfo transInfo) throws Exception;

    void onEmvFinished(boolean success, EmvTransInfo transInfo) throws Exception;

    void onFallback(EmvTransInfo transInfo) throws Exception;

    void onError(EmvTransController transController, Exception e);
}

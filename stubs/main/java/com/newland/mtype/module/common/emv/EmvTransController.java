package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;

/** Stands in for the Newland SDK's EMV transaction: the stand-in chip card always goes online. */
public class EmvTransController {
    private final EmvControllerListener listener;
    private final EmvTransInfo transInfo;

    public EmvTransController(EmvControllerListener listener, EmvTransInfo transInfo) {
        this.listener = listener;
        this.transInfo = transInfo;
    }

    public void startEmv(BigDecimal amount, BigDecimal cashback, boolean forceOnline) {
        try {
            listener.onRequestOnline(this, transInfo);
        } catch (Exception e) {
            listener.onError(this, e);
        }
    }
}

package com.newland.mtype.module.common.pin;

/** Stands in for the Newland SDK's PIN entry result. */
public class PinInputEvent {
    private final byte[] encrypPin;

    public PinInputEvent(byte[] encrypPin) {
        this.encrypPin = encrypPin;
    }

    public byte[] getEncrypPin() {
        return encrypPin;
    }
}

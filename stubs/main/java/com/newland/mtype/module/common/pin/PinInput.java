/*
 * Key loading, PIN entry and MAC; Device implements it.
 */
package com.newland.mtype.module.common.pin;

import java.util.concurrent.TimeUnit;

/** Stands in for the Newland SDK's PIN pad module. */
public interface PinInput {
    void loadWorkingKeyAndVerify(WorkingKeyType type, int mainKeyIndex, int index, byte[] key, byte[] checkValue);

    PinInputEvent startStandardPinInput(WorkingKey key, PinManageType manageType, AccountInputType inputType, String account, int maxLength, byte[] padding, boolean enterEnabled, String amount, long timeout, TimeUnit unit);

    byte[] calcMac(MacAlgorithm algorithm, WorkingKey key, byte[] data);
}

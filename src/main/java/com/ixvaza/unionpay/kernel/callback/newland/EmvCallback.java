/*
 * Gives the SDK's EMV controller listener a local type for the device service's EMV handler to
 * implement.
 */
package com.ixvaza.unionpay.kernel.callback.newland;

import com.newland.mtype.module.common.emv.EmvControllerListener;

public interface EmvCallback extends EmvControllerListener {
}

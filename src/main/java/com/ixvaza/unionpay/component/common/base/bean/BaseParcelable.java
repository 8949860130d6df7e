package com.ixvaza.unionpay.component.common.base.bean;

import android.os.Parcelable;

/**
 * Base of the stored beans: parcelable for intents; the preferences keep them as JSON.
 */
public abstract class BaseParcelable implements Parcelable {

    /**
     * The bean's fields as bytes.
     */
    public abstract byte[] encode();
}

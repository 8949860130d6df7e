package com.ixvaza.unionpay.component.common.base.bean;

import android.os.Parcelable;

import java.io.Serializable;

/**
 * Base of the stored beans: parcelable for intents, serializable for the preferences.
 */
public abstract class BaseParcelable implements Parcelable, Serializable {

    /**
     * The bean's fields as bytes.
     */
    public abstract byte[] encode();
}

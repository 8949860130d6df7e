package com.ixvaza.unionpay.main.repository.bean;

import java.io.Serializable;

/**
 * A card reader bound to the merchant. Java, as callers read it both as a Kotlin property and
 * through getMachineNum().
 */
public final class DevicesInfo implements Serializable {

    /** 机具号 */
    private String machineNum;

    public String getMachineNum() {
        return machineNum;
    }
}

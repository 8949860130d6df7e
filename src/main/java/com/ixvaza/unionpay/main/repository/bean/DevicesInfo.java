package com.ixvaza.unionpay.main.repository.bean;

/** TEMPORARY copy (W57 owns). */
public class DevicesInfo {
    private String machineNum;

    public String getMachineNum() {
        return machineNum;
    }
}

package com.ixvaza.unionpay.main.repository.bean;

// TEMPORARY copy for W4 (owner W57).
public class DevicesInfo {
    private String machineNum;

    public String getMachineNum() {
        return machineNum;
    }
}

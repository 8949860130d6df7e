package com.ixvaza.unionpay.main.callback;

import com.ixvaza.unionpay.main.repository.bean.DevicesInfo;

import java.util.List;

/**
 * Answer of the bound-device query; Java so that Kotlin overrides may take List or MutableList.
 */
public interface DevicesCallback {
    void onDevicesLoaded(List<DevicesInfo> posList);

    void onNoDevices();
}

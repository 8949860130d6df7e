package com.ixvaza.unionpay.main.repository.bean.response;

import com.ixvaza.unionpay.main.repository.bean.DevicesInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The merchant's bound readers.
 */
public final class DevicesListResult implements Serializable {

    private List<DevicesInfo> getDataList;

    public List<DevicesInfo> getGetDataList() {
        return getDataList;
    }
}

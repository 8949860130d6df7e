package com.ixvaza.unionpay.common.bean.response;

import com.ixvaza.unionpay.common.bean.Container;

import java.util.List;

/** TEMPORARY copy (owner WM). */
public class CommonDetailedResult {
    private List<Container> getDataList;

    public List<Container> getGetDataList() {
        return getDataList;
    }
}

package com.ixvaza.unionpay.main.repository.bean.response;

import com.ixvaza.unionpay.main.repository.bean.Messages;

import java.util.List;

/** TEMPORARY copy (WM owns). */
public final class MessagesResult {
    private List<Messages> getDataList;

    public List<Messages> getGetDataList() {
        return getDataList;
    }
}

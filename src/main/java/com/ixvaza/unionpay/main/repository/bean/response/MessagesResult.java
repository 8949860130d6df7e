package com.ixvaza.unionpay.main.repository.bean.response;

import com.ixvaza.unionpay.main.repository.bean.Messages;

import java.io.Serializable;
import java.util.List;

public final class MessagesResult implements Serializable {
    private List<Messages> getDataList;

    public final List<Messages> getGetDataList() {
        return this.getDataList;
    }
}

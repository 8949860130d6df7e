package com.ixvaza.unionpay.main.view;

import com.ixvaza.unionpay.main.repository.bean.Messages;

import java.util.List;

/**
 * A message list (messages or common problems): a page, and whether it came back empty or failed.
 * Java, so that implementers may take the list as List or MutableList.
 */
public interface MessageListView {
    /**
     * There is no separate failure flag, so a failed page is reported through isEmpty too.
     */
    void showData(List<Messages> list, boolean isRefresh, boolean isEmpty);
}

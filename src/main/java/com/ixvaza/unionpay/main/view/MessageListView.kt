package com.ixvaza.unionpay.main.view

import com.ixvaza.unionpay.main.repository.bean.Messages

/** TEMPORARY copy (WM owns). */
interface MessageListView {
    fun showData(list: MutableList<Messages>?, isRefresh: Boolean, isError: Boolean)
}

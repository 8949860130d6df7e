package com.ixvaza.unionpay.mine.view

import com.ixvaza.unionpay.mine.repository.bean.LifeMccType

/** Null when the load failed, so the refresh still stops. */
interface LifeMccTypeView {
    /**
     * An empty list is a successful load with no entries.
     */
    fun onListLoaded(list: List<LifeMccType>?)
}

package com.ixvaza.unionpay.function.ui.view.banner

import android.view.View
import android.view.ViewGroup

/**
 * One page of a banner: its title and value, and the view that shows it.
 */
interface BannerItem<T> {
    fun same(newEntry: BannerItem<*>): Boolean
    fun getSubTitle(): CharSequence?
    fun getTitle(): String?
    fun setTitle(title: String?)
    fun getValue(): T
    /**
     * Must not add the view to parent: the pager adds it itself and fails on a view that already
     * has one.
     */
    fun onCreateView(parent: ViewGroup): View
}

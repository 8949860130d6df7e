/*
 * Supplies one shared TagAliasCallback whose gotResult ignores every alias-registration result.
 */
package com.ixvaza.unionpay.mine.ui.activity

import cn.jpush.android.api.TagAliasCallback

internal class EmptyAliasCallback private constructor() : TagAliasCallback {
    override fun gotResult(code: Int, alias: String?, tags: MutableSet<String>?) {
    }

    companion object {
        val instance = EmptyAliasCallback()
    }
}

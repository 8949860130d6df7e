/*
 * Reports a setting value together with an integer type code.
 */
package com.ixvaza.unionpay.mine.view

interface SettingCallback {
    fun onSettingUpdated(getValue: Boolean, type: Int)
}

/*
 * View contract that is told when a device binding succeeds.
 */
package com.ixvaza.unionpay.main.view

/**
 * 绑定设备视图层
 */
interface BindPosView {
    fun onBindSuccess()
}

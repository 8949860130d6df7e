package com.ixvaza.unionpay.main.view

import com.ixvaza.unionpay.main.repository.bean.response.UpdateInfoResponse

/**
 * The main screen: the result of the update check.
 */
interface MainView {
    fun showUpdateInfo(info: UpdateInfoResponse)

    /**
     * Called instead of showUpdateInfo. No error detail is passed.
     */
    fun onUpdateInfoFailed()
}

package com.ixvaza.unionpay.mine.view

import com.ixvaza.unionpay.mine.repository.bean.response.LoginResult

/** The "me" page: the merchant's account as the server has it now. */
interface UserView {
    /**
     * loginResult may be null.
     */
    fun showUserInfo(loginResult: LoginResult?)
}

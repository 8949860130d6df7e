/*
 * Receives the login reply, which may be null.
 */
package com.ixvaza.unionpay.mine.view

import com.ixvaza.unionpay.mine.repository.bean.response.LoginResult

interface LoginView {
    fun onLoginSuccess(result: LoginResult?)
}

/*
 * Receives the membership reply, which may be null.
 */
package com.ixvaza.unionpay.mine.view

import com.ixvaza.unionpay.mine.repository.bean.response.MemberResult

interface OpenMemberView {
    fun onMemberResult(result: MemberResult?)
}

// TEMPORARY copy (owner: W8 UserFragment) so that MainActivity compiles; dropped at merge.
package com.ixvaza.unionpay.mine.ui.fragment

import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseFragment

class UserFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.adapter_empty_layout
}

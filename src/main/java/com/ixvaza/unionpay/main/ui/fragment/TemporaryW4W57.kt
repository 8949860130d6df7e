// TEMPORARY copies (owners: W4 SwipeCardCollectionFragment, W57 CodeCollectionFragment) so that CashierFragment compiles; dropped at merge.
package com.ixvaza.unionpay.main.ui.fragment

import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseFragment

class SwipeCardCollectionFragment : BaseFragment() {
    companion object {
        fun newInstance() = SwipeCardCollectionFragment()
    }

    override fun getLayoutId(): Int = R.layout.adapter_empty_layout
}

class CodeCollectionFragment : BaseFragment() {
    companion object Factory {
        fun newInstance() = CodeCollectionFragment()
    }

    override fun getLayoutId(): Int = R.layout.adapter_empty_layout
}

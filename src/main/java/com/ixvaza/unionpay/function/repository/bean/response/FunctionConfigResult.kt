package com.ixvaza.unionpay.function.repository.bean.response

import com.ixvaza.unionpay.function.repository.bean.Banner
import com.ixvaza.unionpay.kernel.data.storage.bean.FunctionMenu

/**
 * The home banners and the function menu.
 */
class FunctionConfigResult {
    /**
     * Either list may be null; the presenter shows a null list as empty.
     */
    var bannerList: List<Banner>? = null
    var functionList: List<FunctionMenu>? = null
}

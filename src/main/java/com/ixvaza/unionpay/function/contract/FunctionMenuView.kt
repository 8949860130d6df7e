package com.ixvaza.unionpay.function.contract

import com.ixvaza.unionpay.function.repository.bean.Banner
import com.ixvaza.unionpay.kernel.data.storage.bean.FunctionMenu

/**
 * The function tab: shows the banners, the function menu and the merchant's points.
 */
interface FunctionMenuView {
    fun showBanners(list: List<Banner>)
    fun showMenu(list: List<FunctionMenu>)
    /**
     * The points as the server gives them; 0 when the reply lacks them.
     */
    fun showIntegral(integral: Int)
}

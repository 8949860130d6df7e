package com.ixvaza.unionpay.kernel.data.storage.bean

/**
 * An entry of the home function menu: a network icon, else the local drawable.
 */
class FunctionMenu {
    var name: String? = null
    var images: String? = null
    /**
     * Used only when images is empty; 0 is no drawable.
     */
    var resourcesId: Int = 0
}

package com.ixvaza.unionpay.mine.repository.bean

import android.graphics.Bitmap

/**
 * One photo slot of the shop authentication: its file alias, placeholder icon and label, and
 * the photo taken for it.
 */
class UploadUserPhoto(val alias: String?, val iconRes: Int, val label: String?) {
    /**
     * Both are null until a photo is taken for the slot.
     */
    var path: String? = null
    var bitmap: Bitmap? = null
}

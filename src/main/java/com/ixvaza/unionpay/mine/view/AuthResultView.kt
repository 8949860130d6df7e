package com.ixvaza.unionpay.mine.view

import com.ixvaza.unionpay.mine.repository.bean.UploadUserPhoto

/**
 * The photo slots the shop authentication asks for.
 */
interface AuthResultView {
    /**
     * Replaces the photo slots shown with this list.
     */
    fun updatePhotoList(list: MutableList<UploadUserPhoto>)
}

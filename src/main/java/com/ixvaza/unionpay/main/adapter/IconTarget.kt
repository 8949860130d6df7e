/*
 * Glide target that places a loaded drawable in a HomeNavHolder's icon view; the adapter stores it
 * on that holder to cancel it later.
 */
package com.ixvaza.unionpay.main.adapter

import android.graphics.drawable.Drawable

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class IconTarget(private val holder: HomeNavAdapter.HomeNavHolder) : SimpleTarget<Drawable>() {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        holder.iconView.setImageDrawable(resource)
    }
}

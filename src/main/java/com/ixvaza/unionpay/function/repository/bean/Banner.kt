/*
 * Wraps one banner slide so the banner widget can render it. Each slide shows either a remote
 * image URL or a bundled drawable resource. When the widget asks onCreateView for a view, the
 * method takes a fresh copy through getValue and chooses the image source by whether the URL is
 * blank. Remote bitmaps get rounded corners before they are displayed.
 */
package com.ixvaza.unionpay.function.repository.bean

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.google.gson.annotations.SerializedName
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.AppContext
import com.ixvaza.unionpay.component.util.NetworkUtils
import com.ixvaza.unionpay.function.ui.view.banner.BannerItem
import com.ixvaza.unionpay.uikit.util.RoundedCornerUtils
import java.io.Serializable

class Banner(
        @SerializedName("url") var images: String?,
        var resourcesId: Int,
        private var title: String?,
        var hrelUrl: String?
) : BannerItem<Banner>, Serializable {

    /**
     * Local-only slide: images stays null, so onCreateView always loads resourcesId.
     */
    constructor(resourcesId: Int) : this(null, resourcesId, null, null)

    /**
     * Banner declares no equals of its own, so this compares by reference identity; a copy made by
     * getValue is never the same as its source.
     */
    override fun same(newEntry: BannerItem<*>): Boolean {
        return this.equals(newEntry)
    }

    override fun getSubTitle(): CharSequence? {
        return null
    }

    override fun getTitle(): String? {
        return title
    }

    override fun setTitle(title: String?) {
        this.title = title
    }

    /**
     * Builds a new Banner with the same four values on every call, so a caller that edits the
     * result leaves this slide unchanged.
     */
    override fun getValue(): Banner {
        return Banner(images, resourcesId, title, hrelUrl)
    }

    override fun onCreateView(parent: ViewGroup): View {
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(R.layout.layout_banner_item, parent, false)
        val image = v.findViewById<View>(R.id.id_view_banner_item_image) as ImageView
        val t = getValue()
        // TextUtils.isEmpty is true for both null and "", so either case falls back to the local
        // resource.
        if (TextUtils.isEmpty(t.images)) {
            Glide.with(AppContext.getContext()).load(t.resourcesId).into(image)
        } else {
            Glide.with(AppContext.getContext())
                    .asBitmap()
                    .load(t.images)
                    .into(object : BitmapImageViewTarget(image) {
                        // Rounds the decoded bitmap with a radius of 5f, turned into pixels by
                        // radiusPx. A null bitmap is passed on to super as null.
                        override fun setResource(resource: Bitmap?) {
                            super.setResource(resource?.let { NetworkUtils.roundBitmap(it, RoundedCornerUtils.radiusPx(AppContext.getContext(), 5f)) })
                         }
                    })
        }
        return v
    }


}

/*
 * Adapter for the authentication photo slots. Each row shows a label and either the slot's bitmap
 * or its iconRes placeholder. A tap reports the row's view, position and slot to the listener.
 */
package com.ixvaza.unionpay.mine.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseRecyclerAdapter
import com.ixvaza.unionpay.component.common.listener.OnItemClickListener
import com.ixvaza.unionpay.mine.repository.bean.UploadUserPhoto

/**
 * The photo slots of the shop authentication: the photo taken, or the slot's icon until then.
 * A tap on a slot goes to the listener.
 */
class UploadUserPhotoAdapter(private val listener: OnItemClickListener<UploadUserPhoto>) :
        BaseRecyclerAdapter<UploadUserPhoto, UploadUserPhotoAdapter.PhotoHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder =
            PhotoHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_upload_user_photo, parent, false))

    override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
        val photo = items[position]
        // The slot's icon is set whenever its bitmap is null; otherwise a recycled holder would
        // keep another slot's photo.
        if (photo.bitmap != null) holder.image.setImageBitmap(photo.bitmap) else holder.image.setImageResource(photo.iconRes)
        holder.label.text = photo.label
        // The click listener is replaced on every bind, so it carries the position and slot of the
        // latest bind.
        holder.itemView.setOnClickListener { listener.onItemClick(it, position, photo) }
    }

    class PhotoHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.id_item_upload_user_photo_image)!!
        val label: TextView = view.findViewById(R.id.id_item_upload_user_photo_label)!!
    }
}

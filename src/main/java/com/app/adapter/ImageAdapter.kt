/*
 * Shows each string in the list, a URL or path handed to Glide, as a center-cropped image in
 * iv_image; the adapter starts with no data.
 */
package com.app.adapter

import android.widget.ImageView
import com.bs.camera.fudge.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * @description: 图片列表 Adapter ImageAdapter
 */
class ImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_image, null) {
    /**
     * Placeholder and error share one image, so a failed load looks the same as one still loading.
     */
    override fun convert(holder: BaseViewHolder, item: String) {
        val requestOptions = RequestOptions().centerCrop()
            .placeholder(R.mipmap.glide_error_img)
            .error(R.mipmap.glide_error_img)
        Glide.with(context).load(item)
            .apply(requestOptions)
            .into(holder.getView<ImageView>(R.id.iv_image))
    }
}

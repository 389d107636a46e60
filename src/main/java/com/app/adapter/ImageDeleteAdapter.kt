/*
 * Shows each string as a center-cropped image with a delete control. Taps on iv_delete are bound
 * through ThrottledClicks and reported to the listener set by setDeleteListener. The adapter
 * removes nothing itself; the listener decides what happens to the row.
 */
package com.app.adapter

import android.view.View
import android.widget.ImageView
import app.core.util.ThrottledClicks
import com.bs.camera.fudge.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ImageDeleteAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_imagedelete, null) {
    private var deleteListener: OnDeleteListener? = null

    interface OnDeleteListener {
        fun delete(position: Int)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        var requestOptions = RequestOptions().centerCrop()
            .placeholder(R.mipmap.glide_error_img)
            .error(R.mipmap.glide_error_img)
        Glide.with(context).load(item)
            .apply(requestOptions)
            .into(holder.getView<ImageView>(R.id.iv))
        // The position is read when the click happens, not at bind time, so it reflects rows
        // removed earlier. With no listener set, the tap does nothing.
        ThrottledClicks.bindClick(holder.getView<View>(R.id.iv_delete),object : ThrottledClicks.ClickAction {
            override fun run() {
                if (deleteListener != null) {
                    deleteListener?.delete(holder.adapterPosition)
                }
            }
        })
    }

    fun setDeleteListener(deleteListener: OnDeleteListener?) {
        this.deleteListener = deleteListener
    }
}

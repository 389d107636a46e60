/*
 * Shows a list of strings as titled image rows and reports a tap on the image through an optional
 * listener.
 */
package com.solrobex.waszks

import android.widget.ImageView
import com.bs.camera.fudge.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ImageListAdapter: BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_vfriend_item) {

    interface StringClickListener {
        fun onItemClick(data: String)
    }

    var clickListener: StringClickListener? = null

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.vf_title, item)

        // The listener is looked up at tap time, so one set after binding still receives the row's
        // string.
        helper.getView<ImageView>(R.id.vf_image).setOnClickListener {
            clickListener?.onItemClick(item)
        }
    }
}

/*
 * Binds each NotebookEntry into an item_folder row: the entry's content is loaded as an image with
 * Glide, and its title and date are set as text. The iv_more icon is a child-click target. It is
 * shown only when isChecked is true, and its tick image follows isSelected.
 */
package com.draritor.ui

import android.widget.ImageView
import com.bs.camera.fudge.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import camera.notebook.NotebookEntry

class FolderAdapter : BaseQuickAdapter<NotebookEntry, BaseViewHolder>(R.layout.item_folder) {
    init {
        addChildClickViewIds(R.id.iv_more)
    }

    override fun convert(holder: BaseViewHolder, item: NotebookEntry) {
        // Glide loads only when content is non-empty; otherwise iv_folder keeps whatever image it
        // was already showing.
        if (!item.content.isNullOrEmpty()) {
            Glide.with(context).load(item.content).into(holder.getView<ImageView>(R.id.iv_folder))
        }
        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_time, item.date)
        if (item.isChecked) {
            holder.setVisible(R.id.iv_more, true)
        } else {
            holder.setGone(R.id.iv_more, true)
        }

        if (item.isSelected) {
            holder.setImageResource(R.id.iv_more, R.mipmap.ic_tick_on)
        } else {
            holder.setImageResource(R.id.iv_more, R.mipmap.ic_tick_off)
        }
    }
}

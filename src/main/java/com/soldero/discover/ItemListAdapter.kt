/*
 * Puts each BinItem's content into a row's text view and hides the divider only on the first row,
 * so dividers show only between rows.
 */
package com.soldero.discover

import android.content.Context
import app.dialog.dustbin.BinItem
import com.bs.camera.fudge.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ItemListAdapter(mcontext: Context) :
    BaseQuickAdapter<BinItem, BaseViewHolder>(R.layout.item_item_name_info) {
    override fun convert(holder: BaseViewHolder, item: BinItem) {
        holder.setText(R.id.text, item.content)
        // Only the first row hides the divider
        if (holder.adapterPosition == 0) {
            holder.setGone(R.id.view_division, true)
        } else {
            holder.setGone(R.id.view_division, false)
        }
    }
}

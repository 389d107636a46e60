package com.soldero.mine

import app.ui.notebook.notes.Note
import com.bs.camera.fudge.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class NotebookAdapter : BaseQuickAdapter<Note, BaseViewHolder>(R.layout.layout_notebook_item) {
    override fun convert(holder: BaseViewHolder, item: Note) {
        // A set type supplies its image resource; without one the generic icon is used.
        if (item.type != null) {
            holder.setImageResource(R.id.iv_notebook_type, item.type!!.value)
        } else {
            holder.setImageResource(R.id.iv_notebook_type, R.mipmap.ic_notebook_other)
        }
        val date = item.date
        holder.setText(
            R.id.tv_notebook_time,
            date?.get(1).toString() + "/" + date?.get(2)
        )
        // date must be non-null with at least six elements, or the !! throws. Hour of day below 12
        // gives 上午, otherwise 下午; the 12-hour part shows 0 as 12 and minutes take two digits (12:05).
        holder.setText(
            R.id.tv_notebook_tshi,
            "  " + (if (date?.get(3)!! < 12) "上午" else "下午") + (if (date[4] == 0) 12 else date[4]) + ":" + "%02d".format(date[5])
        )
        holder.setText(R.id.tv_item_notebook_title, item.title)
        holder.setText(R.id.tv_item_notebook_content, item.content)
    }
}

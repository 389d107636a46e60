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
        // date must be non-null with at least six elements, or the !! throws. date[3] below 13
        // gives 上午, otherwise 下午; the last two parts are not zero-padded, so 9 and 5 give "9:5".
        holder.setText(
            R.id.tv_notebook_tshi,
            "  " + (if (date?.get(3)!! < 13) "上午" else "下午") + date?.get(4) + ":" + date?.get(5)
        )
        holder.setText(R.id.tv_item_notebook_title, item.title)
        holder.setText(R.id.tv_item_notebook_content, item.content)
    }
}

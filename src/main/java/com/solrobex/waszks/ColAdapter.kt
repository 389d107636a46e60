/*
 * Binds each column of a category response to a list row; the base adapter calls convert for every
 * bound holder. The name always goes into item_col, while item_col3 repeats it only for a selected
 * column.
 */
package com.solrobex.waszks

import android.text.TextUtils
import com.pelnovia.CategoryResponse
import com.bs.camera.fudge.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ColAdapter : BaseQuickAdapter<CategoryResponse.Data.Col, BaseViewHolder>(R.layout.layout_col_item) {
    override fun convert(helper: BaseViewHolder, item: CategoryResponse.Data.Col) {
        // An empty name clears both texts, so a recycled holder shows no earlier column.
        if (!TextUtils.isEmpty(item.name)) {
            helper.setText(R.id.item_col, item.name)
            // Selection is read from the item on each bind, so a changed flag shows only after the
            // row is rebound.
            if (item.isSelected) {
                helper.setText(R.id.item_col3, item.name)
            } else {
                helper.setText(R.id.item_col3, "")
            }
        } else {
            helper.setText(R.id.item_col, "")
            helper.setText(R.id.item_col3, "")
        }
    }
}

/*
 * Lists smile entries as numbered lines, showing the adapter position plus one and an ideographic
 * comma, so position 2 shows "3、".
 */
package com.solrobex.waszks

import com.pelnovia.SmileBean
import com.bs.camera.fudge.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SmileAdapter protected constructor() : BaseQuickAdapter<SmileBean, BaseViewHolder>(0, null) {
    override fun convert(helper: BaseViewHolder, item: SmileBean) {
        helper.setText(R.id.smile_content_position, "${helper.adapterPosition + 1}\u3001")
        helper.setText(R.id.smile_content, item.content)
    }

}

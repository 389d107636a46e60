/*
 * Binds songs like a ranked chart, with the same layout and buttons as the plain song list. The
 * first three positions show rank images instead of numbers. The playing song's icon outranks any
 * rank image. Positions come from the holder when it is bound.
 */
package com.solrobex.waszks

import android.text.TextUtils
import android.widget.TextView
import app.ui.launch.ActivityLauncher
import com.pelnovia.SongListResponse
import com.bs.camera.fudge.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class RingRankAdapter : BaseQuickAdapter<SongListResponse.Data, BaseViewHolder>(R.layout.layout_main_item) {

    interface DataClickListener {
        fun onItemClick(data: SongListResponse.Data)
    }

    var clickListener: DataClickListener? = null

    override fun convert(helper: BaseViewHolder, item: SongListResponse.Data) {

        if (!TextUtils.isEmpty(item.title)) {
            helper.setText(R.id.item_name, item.title);
        }

        if (!TextUtils.isEmpty(item.aword)) {
            helper.setText(R.id.item_singer, item.aword)
        }

        // Branches are tested in order, so a playing song at position 0 gets item_play, not rank1,
        // and a song that isn't playing at position 5 shows "6".
        if (item.isPlaying) {
            helper.setGone(R.id.item_rank_text, true)
            helper.setVisible(R.id.item_icon, true)
            helper.setImageResource(R.id.item_icon, R.drawable.item_play)
        } else if (helper.position == 0) {
            helper.setImageResource(R.id.item_icon, R.drawable.rank1)
            helper.setGone(R.id.item_rank_text, true)
            helper.setVisible(R.id.item_icon, true)
        } else if (helper.position == 1) {
            helper.setImageResource(R.id.item_icon, R.drawable.rank2)
            helper.setGone(R.id.item_rank_text, true)
            helper.setVisible(R.id.item_icon, true)
        } else if (helper.position == 2) {
            helper.setGone(R.id.item_rank_text, true)
            helper.setImageResource(R.id.item_icon, R.drawable.rank3)
            helper.setVisible(R.id.item_icon, true)
        } else {
            // Resource 0 clears the image before hiding it, so a holder reused from a top-three
            // row or the playing row keeps no rank or play image.
            helper.setImageResource(R.id.item_icon, 0)
            helper.setGone(R.id.item_icon, true)
            helper.setVisible(R.id.item_rank_text, true)
            helper.setText(R.id.item_rank_text, "${helper.position + 1}")
        }
        helper.getView<TextView>(R.id.item_choose).setOnClickListener {
            ActivityLauncher.openWebPage(
                context,
                "https://iring.diyring.cc/friend/YOUR_PARTNER_ID?wno=" + item.id,
                "szcl"
            )
        }
        // The listener is read at tap time, and with none set a tap does nothing.
        helper.getView<TextView>(R.id.item_download).setOnClickListener {
            clickListener?.onItemClick(item)
        }
    }

}

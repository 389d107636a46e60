/*
 * Binds songs to list rows that show title and singer, a play icon for the playing song or a
 * 1-based number otherwise, and two buttons. One button opens a web page built from the song id
 * through ActivityLauncher; the other passes the song to the optional clickListener.
 */
package com.solrobex.waszks

import android.text.TextUtils
import android.widget.TextView
import app.ui.launch.ActivityLauncher
import com.pelnovia.SongListResponse
import com.bs.camera.fudge.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class RingAdapter : BaseQuickAdapter<SongListResponse.Data, BaseViewHolder>(R.layout.layout_main_item) {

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

        if (item.isPlaying) {
            helper.setGone(R.id.item_rank_text, true)
            helper.setVisible(R.id.item_icon, true)
            helper.setImageResource(R.id.item_icon, R.drawable.item_play)
        } else {
            // Resource 0 clears the image before hiding it, so a holder reused from the playing
            // row drops the play icon; position 4, for example, shows "5".
            helper.setImageResource(R.id.item_icon, 0)
            helper.setGone(R.id.item_icon, true)
            helper.setVisible(R.id.item_rank_text, true)
            helper.setText(R.id.item_rank_text, "${helper.position + 1}")
        }

        // Both click handlers are replaced on every bind, so a reused holder acts on the song it
        // now shows.
        helper.getView<TextView>(R.id.item_choose).setOnClickListener {
            ActivityLauncher.openWebPage(
                context,
                "https://iring.diyring.cc/friend/YOUR_PARTNER_ID?wno=" + item.id,
                "szcl"
            )
        }


        helper.getView<TextView>(R.id.item_download).setOnClickListener {
            clickListener?.onItemClick(item)
        }
    }
}

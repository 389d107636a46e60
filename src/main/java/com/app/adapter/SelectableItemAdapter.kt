/*
 * Binds SelectItem rows in fifteen registered view types, each with its own layout. Every type is
 * bound the same basic way: the rlIcon background marks whether the item is selected, and tvTitle
 * shows its title. Rows of types 1, 3, 7, 8 and 13, and any type that reaches the else branch,
 * also show the cached location name from CacheStore in tvContent, or a fixed fallback text when
 * none is cached. The adapter starts with no data, so rows appear only once the caller sets a
 * list. Selection lives on each item's select flag, so a change shows only after that row is
 * rebound.
 */
package com.app.adapter

import android.content.Context
import android.text.TextUtils
import com.pelnovia.SelectItem
import app.core.util.CacheStore
import com.bs.camera.fudge.R
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SelectableItemAdapter(context: Context) : BaseMultiItemQuickAdapter<SelectItem, BaseViewHolder>(null) {
    private var defaultViewType: Int = 3

    /**
     * Each item's itemType picks one of these layouts, so the ids here must match the types the
     * SelectItem data carries.
     */
    init{
        addItemType(1, R.layout.item_detail_currentposition)
        addItemType(2, R.layout.item_detail_home)
        addItemType(3, R.layout.item_detail_bg)
        addItemType(4, R.layout.item_detail_camera)
        addItemType(5, R.layout.item_detail_chuanyi)
        addItemType(6, R.layout.item_detail_dytf)
        addItemType(7, R.layout.item_detail_myfollow)
        addItemType(8, R.layout.item_detail_personality)
        addItemType(9, R.layout.item_detail_privacy)
        addItemType(10, R.layout.item_detail_push)
        addItemType(11, R.layout.item_detail_shared)
        addItemType(12, R.layout.item_detail_sign)
        addItemType(13, R.layout.item_detail_tab)
        addItemType(14, R.layout.item_detail_tasklog)
        addItemType(15, R.layout.item_detail_bespoken)
        defaultViewType = 3
    }

    /**
     * Every branch sets both the background and the title, so a recycled holder never keeps a
     * stale highlight or title.
     */
    override fun convert(holder: BaseViewHolder, item: SelectItem) {
        when (holder.itemViewType) {
            1 -> {
                // Resource 0 clears the background, so only a selected item shows the
                // shape_detail_scene highlight.
                holder.setBackgroundResource(R.id.rlIcon, if (!item.select) 0 else R.drawable.shape_detail_scene)
                holder.setText(R.id.tvTitle, item.title)
                // The cache is read on every bind, so a newly cached location shows up as soon as
                // the row is rebound.
                val cacheLocation = CacheStore.getString("location_city_aoiname")
                // isEmpty is true for both null and an empty string, so either case falls back to
                // the fixed text.
                if (TextUtils.isEmpty(cacheLocation)) {
                    holder.setText(R.id.tvContent, "我在这里")
                } else {
                    holder.setText(R.id.tvContent, cacheLocation)
                }
            }
            // Types 2, 4–6, 9–12, 14 and 15 set only the highlight and title and do not touch
            // tvContent.
            2 -> {
                holder.setBackgroundResource(R.id.rlIcon, if (!item.select) 0 else R.drawable.shape_detail_scene)
                holder.setText(R.id.tvTitle, item.title)
            }
            // Same binding as type 1: highlight, title and cached location with the same fallback.
            3 -> {
                holder.setBackgroundResource(R.id.rlIcon, if (!item.select) 0 else R.drawable.shape_detail_scene)
                holder.setText(R.id.tvTitle, item.title)
                val cacheLocation = CacheStore.getString("location_city_aoiname")
                if (TextUtils.isEmpty(cacheLocation)) {
                    holder.setText(R.id.tvContent, "我在这里")
                } else {
                    holder.setText(R.id.tvContent, cacheLocation)
                }
            }
            4 -> {
                holder.setBackgroundResource(R.id.rlIcon, if (!item.select) 0 else R.drawable.shape_detail_scene)
                holder.setText(R.id.tvTitle, item.title)
            }
            5 -> {
                holder.setBackgroundResource(R.id.rlIcon, if (!item.select) 0 else R.drawable.shape_detail_scene)
                holder.setText(R.id.tvTitle, item.title)
            }
            6 -> {
                holder.setBackgroundResource(R.id.rlIcon, if (!item.select) 0 else R.drawable.shape_detail_scene)
                holder.setText(R.id.tvTitle, item.title)
            }
            // Like type 1, this type adds the cached location to tvContent.
            7 -> {
                holder.setBackgroundResource(R.id.rlIcon, if (!item.select) 0 else R.drawable.shape_detail_scene)
                holder.setText(R.id.tvTitle, item.title)

                val cacheLocation = CacheStore.getString("location_city_aoiname")
                if (TextUtils.isEmpty(cacheLocation)) {
                    holder.setText(R.id.tvContent, "我在这里")
                } else {
                    holder.setText(R.id.tvContent, cacheLocation)
                }
            }
            // Type 8 also shows the cached location, using the same empty-cache fallback.
            8 -> {
                holder.setBackgroundResource(R.id.rlIcon, if (!item.select) 0 else R.drawable.shape_detail_scene)
                holder.setText(R.id.tvTitle, item.title)

                val cacheLocation = CacheStore.getString("location_city_aoiname")
                if (TextUtils.isEmpty(cacheLocation)) {
                    holder.setText(R.id.tvContent, "我在这里")
                } else {
                    holder.setText(R.id.tvContent, cacheLocation)
                }
            }
            9 -> {
                holder.setBackgroundResource(R.id.rlIcon, if (!item.select) 0 else R.drawable.shape_detail_scene)
                holder.setText(R.id.tvTitle, item.title)
            }
            10 -> {
                holder.setBackgroundResource(R.id.rlIcon, if (!item.select) 0 else R.drawable.shape_detail_scene)
                holder.setText(R.id.tvTitle, item.title)
            }
            11 -> {
                holder.setBackgroundResource(R.id.rlIcon, if (!item.select) 0 else R.drawable.shape_detail_scene)
                holder.setText(R.id.tvTitle, item.title)
            }
            12 -> {
                holder.setBackgroundResource(R.id.rlIcon, if (!item.select) 0 else R.drawable.shape_detail_scene)
                holder.setText(R.id.tvTitle, item.title)
            }
            // Type 13 is the last listed type that shows the cached location.
            13 -> {
                holder.setBackgroundResource(R.id.rlIcon, if (!item.select) 0 else R.drawable.shape_detail_scene)
                holder.setText(R.id.tvTitle, item.title)

                val cacheLocation = CacheStore.getString("location_city_aoiname")
                if (TextUtils.isEmpty(cacheLocation)) {
                    holder.setText(R.id.tvContent, "我在这里")
                } else {
                    holder.setText(R.id.tvContent, cacheLocation)
                }
            }
            14 -> {
                holder.setBackgroundResource(R.id.rlIcon, if (!item.select) 0 else R.drawable.shape_detail_scene)
                holder.setText(R.id.tvTitle, item.title)
            }
            // Type 15 is bound with highlight and title only.
            15 -> {
                holder.setBackgroundResource(R.id.rlIcon, if (!item.select) 0 else R.drawable.shape_detail_scene)
                holder.setText(R.id.tvTitle, item.title)
            }
            else -> {
                // Any view type not matched above is bound as a location row, with highlight,
                // title and cached location.
                holder.setBackgroundResource(R.id.rlIcon, if (!item.select) 0 else R.drawable.shape_detail_scene)
                holder.setText(R.id.tvTitle, item.title)

                val cacheLocation = CacheStore.getString("location_city_aoiname")
                if (TextUtils.isEmpty(cacheLocation)) {
                    holder.setText(R.id.tvContent, "我在这里")
                } else {
                    holder.setText(R.id.tvContent, cacheLocation)
                }
            }
        }
    }

}

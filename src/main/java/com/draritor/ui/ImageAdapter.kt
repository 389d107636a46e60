/*
 * Grid adapter for the picker's ImageItem cells, with three cell types. Type 1 shows a
 * center-cropped image and a check mark, type 2 is an empty cell squeezed to zero height, and type
 * 4 inflates the camera layout but binds nothing here. Check state lives in selectedPositions,
 * keyed by adapter position. The owner changes it with setChecked or clearSelection and must then
 * notify the adapter so that convert redraws the marks.
 */
package com.draritor.ui

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import com.bs.camera.fudge.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelnovia.ImageItem

class ImageAdapter(context: Context, list: MutableList<ImageItem>) :
    BaseMultiItemQuickAdapter<ImageItem, BaseViewHolder>(list) {
    private val selectedItems: MutableMap<Int, Boolean> = mutableMapOf()
    /**
     * Adapter position to checked flag; a position with no key is drawn as unchecked.
     */
    private val selectedPositions: MutableMap<Int, Boolean> = mutableMapOf()
    fun clearSelection() {
        selectedPositions.clear()
        selectedItems.clear()
    }

    init {
        // 标记布局
        addItemType(
            1,
            R.layout.item_picker_image
        )
        addItemType(
            2,
            R.layout.item_picker_empty
        )
        addItemType(
            4,
            R.layout.item_picker_camera
        )
        // Clicks on iv_pic and iv_select both reach the owner's child-click listener, which tells
        // them apart by view id.
        addChildClickViewIds(R.id.iv_pic)
        addChildClickViewIds(R.id.iv_select)
    }

    override fun convert(holder: BaseViewHolder, item: ImageItem) {
        when (holder.itemViewType) {
            1 -> {
                val options = RequestOptions().centerCrop()
                    .placeholder(R.mipmap.glide_error_img)
                    .error(R.mipmap.glide_error_img)
                Glide.with(context).load(item.url).apply(options)
                    .into(holder.getView<ImageView>(R.id.iv_pic))
                val check = holder.getView<ImageView>(R.id.iv_check)
                // With no entries, every image cell shows ic_check_off.
                if (selectedPositions.size == 0) {
                    Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_check_off))
                        .into(check)
                } else {
                    // The result depends only on this holder's position. With {5=true}, cell 5
                    // gets ic_check_on and cell 6 gets ic_check_off.
                    for (mutableEntry in selectedPositions) {
                        if (selectedPositions.containsKey(holder.adapterPosition)) {
                            val isChecked = selectedPositions[holder.adapterPosition]!!
                            if (isChecked) {
                                Glide.with(context)
                                    .load(context.resources.getDrawable(R.mipmap.ic_check_on))
                                    .into(check)
                            } else {
                                Glide.with(context)
                                    .load(context.resources.getDrawable(R.mipmap.ic_check_off))
                                    .into(check)
                            }
                        } else {
                            Glide.with(context)
                                .load(context.resources.getDrawable(R.mipmap.ic_check_off))
                                .into(check)
                        }
                    }
                }
            }

            2 -> {
                // The cell stays in the grid, where the activity's span lookup gives it 3 spans,
                // but takes no vertical space.
                val params = holder.getView<FrameLayout>(R.id.fl_empty).layoutParams
                params.height = 0
                holder.getView<FrameLayout>(R.id.fl_empty).layoutParams =
                    params
            }
        }
    }

    /**
     * Only records the flag and triggers no redraw, so the caller must notify the adapter
     * afterwards.
     */
    fun setChecked(pos: Int, checked: Boolean) {
        selectedPositions[pos] = checked
    }
}

/*
 * Binds image-choice rows of two view types. Type 1 shows the picture and a check icon taken from
 * the item's own isChecked flag, and type 2 is collapsed to zero height. Taps on iv_item go to the
 * base adapter's child-click listener. Because the check state lives on the item, toggling a row
 * means changing isChecked and then rebinding that row.
 */
package com.app.adapter

import android.annotation.SuppressLint
import android.widget.FrameLayout
import android.widget.ImageView
import com.pelnovia.ImageItem
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bs.camera.fudge.R

/**
 * @description: 图片选择 Adapter ImageChoiceAdapter
 */
class ImageChoiceAdapter(list:MutableList<ImageItem>?,splitNum:Int) : BaseMultiItemQuickAdapter<ImageItem, BaseViewHolder>(list){

    init {
        addItemType(1, R.layout.item_imagechoice)
        addItemType(2, R.layout.item_imagesplit)
        addChildClickViewIds(R.id.iv_item)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun convert(holder: BaseViewHolder, item: ImageItem) {
        when (holder.itemViewType) {
            1 ->{
                val ivCheck = holder.getView<ImageView>(R.id.iv_check)
                val ivItem = holder.getView<ImageView>(R.id.iv_item)
                //显示图像
                val requestOptions = RequestOptions().centerCrop()
                    .placeholder(R.mipmap.glide_error_img)
                    .error(R.mipmap.glide_error_img)
                Glide.with(context).load(item.url)
                    .apply(requestOptions)
                    .into(ivItem)
                // Both branches set the resource on every bind, so a recycled view never keeps the
                // previous row's check icon.
                if (item.isChecked) {
                    ivCheck.setImageResource(R.mipmap.image_select)
                } else {
                    ivCheck.setImageResource(R.mipmap.image_select_n)
                }
            }
            // Zero height keeps the item in the data list while it takes no space on screen.
            2 -> {
                // 获得父容器
                val flFrame: FrameLayout = holder.getView(R.id.fl_frame)
                // 获得父容器的布局参数
                val params = flFrame.layoutParams
                // 修改布局参数的高
                params.height = 0
                // 重写设置到父容器中
                flFrame.layoutParams = params
            }
        }
    }
}

/*
 * Binds a list of ImageItem rows that come in three registered view types: type 1 shows a rounded
 * cover image plus a selection icon, type 2 collapses to zero height, and type 4 is inflated but
 * given no binding. The selection icon is driven by two maps keyed by position rather than by the
 * items. layoutMode, fixed in init from the constructor argument, picks which map a row reads.
 * Callers change state through putSelectState or the public maps and reset it with clearStates,
 * then must rebind rows for the icons to update.
 */
package com.app.adapter

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import com.pelnovia.ImageItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.core.util.DimenUtils
import com.bs.camera.fudge.R

class CheckableImageAdapter(context: Context, list:MutableList<ImageItem>?, mode:Int) : BaseMultiItemQuickAdapter<ImageItem, BaseViewHolder>(list){

    var layoutMode: Int = 1
    /**
     * Read only in layoutMode 7. It is keyed by adapter position, so its entries must be cleared
     * or re-keyed when rows are inserted, removed or moved.
     */
    val checkStates: MutableMap<Int,Boolean> = LinkedHashMap()
    /**
     * Read by every listed layoutMode except 7 and written through putSelectState. Like
     * checkStates, it is keyed by adapter position.
     */
    val selectStates: MutableMap<Int,Boolean> = LinkedHashMap()

    init{
        addItemType(1, R.layout.item_detail_image)
        addItemType(2, R.layout.item_imagesplit)
        addItemType(4, R.layout.item_detail_newpost)

        // Registering these ids routes taps on the cover and cancel views to the base adapter's
        // item-child click listener.
        addChildClickViewIds(R.id.iv_cover)
        addChildClickViewIds(R.id.tv_cancel)

        this.layoutMode = mode
    }

    /**
     * After this, every row in a mode that reads a map shows the unselected icon on its next bind.
     */
    fun clearStates() {
        selectStates.clear()
        checkStates.clear()
    }

    override fun convert(holder: BaseViewHolder, item: ImageItem) {
        when (holder.itemViewType) {
            1 ->{
                val ivItem = holder.getView<ImageView>(R.id.iv_cover)
                // Placeholder and error share one image. Corners are rounded with a 10 dp radius
                // that DimenUtils converts to pixels.
                val requestOptions = RequestOptions().centerCrop()
                    .placeholder(R.mipmap.glide_error_img)
                    .error(R.mipmap.glide_error_img)
                    .transform(RoundedCorners(DimenUtils.dpToPx(10f)))
                Glide.with(context).load(item.url)
                    .apply(requestOptions)
                    .into(ivItem)

                val ivCheck = holder.getView<ImageView>(R.id.iv_delete)
                // The icon is image_select only when the chosen map holds true for this row's
                // position. A missing key, a false value or an empty map gives image_select_n.
                // Mode 10 and any value outside the listed ones leave ivCheck untouched.
                when(layoutMode) {
                    1,2,3,4,5,6,8,9,11,12,13,14,15 -> {
                        if (selectStates.isEmpty()) {
                            Glide.with(context).load(context.resources.getDrawable(R.mipmap.image_select_n)).into(ivCheck)
                        } else {
                            for (entry in selectStates.entries) {
                                if (selectStates.containsKey(holder.adapterPosition)) {
                                    if (selectStates[holder.adapterPosition]!!) {
                                        Glide.with(context).load(context.resources.getDrawable(R.mipmap.image_select)).into(ivCheck)
                                    } else {
                                        Glide.with(context).load(context.resources.getDrawable(R.mipmap.image_select_n)).into(ivCheck)
                                    }
                                } else {
                                    Glide.with(context).load(context.resources.getDrawable(R.mipmap.image_select_n)).into(ivCheck)
                                }
                            }
                        }
                    }
                    7 -> {
                        if (checkStates.isEmpty()) {
                            Glide.with(context).load(context.resources.getDrawable(R.mipmap.image_select_n)).into(ivCheck)
                        } else {
                            for (entry in checkStates.entries) {
                                if (checkStates.containsKey(holder.adapterPosition)) {
                                    if (checkStates[holder.adapterPosition]!!) {
                                        Glide.with(context).load(context.resources.getDrawable(R.mipmap.image_select)).into(ivCheck)
                                    } else {
                                        Glide.with(context).load(context.resources.getDrawable(R.mipmap.image_select_n)).into(ivCheck)
                                    }
                                } else {
                                    Glide.with(context).load(context.resources.getDrawable(R.mipmap.image_select_n)).into(ivCheck)
                                }
                            }
                        }
                    }
                }
            }
            // Type 2 rows stay in the list but are shown with zero height, so they take no space.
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

    /**
     * Only stores the flag. The icon changes when the row at that position is next bound, for
     * example after notifyItemChanged(position).
     */
    fun putSelectState(position:Int,isSelect:Boolean){
        selectStates[position] = isSelect
    }

}

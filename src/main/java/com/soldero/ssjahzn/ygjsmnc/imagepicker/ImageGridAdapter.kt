/*
 * Binds an image grid with three row layouts: type 1 rows load the item's image path
 * center-cropped, with one drawable as both placeholder and error image, and show a check icon;
 * type 2 rows collapse a frame layout to zero height; type 4 rows get nothing beyond their layout.
 * Selection lives in two position-keyed maps that callers fill with putItemState or putPageState
 * and empty with clearSelection. convert reads those maps only while binding, so an icon changes
 * only when its row is rebound.
 */
package com.soldero.ssjahzn.ygjsmnc.imagepicker

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import com.bramerel.gallery.app.R

import com.pelnovia.ImageItem

/**
 * Grid adapter with three row layouts (types 1, 2, 4). mode picks which selection map drives the
 * check icons.
 */
class ImageGridAdapter(context: Context, list: MutableList<ImageItem>, mode: Int) :
    BaseMultiItemQuickAdapter<ImageItem, BaseViewHolder>(list) {
    /**
     * Keys are adapter positions; a position with no entry counts as unselected.
     */
    val itemStates: MutableMap<Int, Boolean> = mutableMapOf()
    val pageStates: MutableMap<Int, Boolean> = mutableMapOf()
    /**
     * The init block always overwrites this with the constructor's mode, so 0x03 is never seen after
     * construction.
     */
    var viewMode = 0x03

    init {
        addItemType(1,  R.layout.imageitem)
        addItemType(2, R.layout.imagepager)
        addItemType(4, R.layout.imageasker)
        // Taps on either view go to the adapter's child click listener, not the item click
        // listener.
        addChildClickViewIds(R.id.imageView)
        addChildClickViewIds(R.id.imageLayout)
        this.viewMode = mode
    }

    fun clearSelection() {
        // Both maps are emptied whatever the mode, so every row shows unselected on its next bind.
        itemStates.clear()
        pageStates.clear()
    }

    fun putPageState(position: Int, selected: Boolean) {
        // Overwrites any earlier value for this position. Storing false still leaves the map
        // non-empty, so convert then looks the position up.
        this.pageStates.set(position,selected)
    }

  override  fun convert(baseViewHolder: BaseViewHolder, item: ImageItem) {
        val type = baseViewHolder.itemViewType
        if (type!=1){
            if (type==2){
                var frameLayout = baseViewHolder.getView<FrameLayout>(R.id.img_webview)
                val layoutParams = frameLayout.layoutParams
                // Height 0 hides the frame while the row keeps its slot in the list.
                layoutParams.height = 0
                frameLayout.setLayoutParams(layoutParams)
            }
        }else{
            var requestOptions = RequestOptions().centerCrop().apply {
                placeholder(R.mipmap.glide_error_img)
                error(R.mipmap.glide_error_img)
            }
            Glide.with(context).load(item.imagePath()).apply(requestOptions).into(baseViewHolder.getView<ImageView>(R.id.imageView))
            var imageView  = baseViewHolder.getView<ImageView>(R.id.img_check)
            // mode 17 reads the page states, every other mode the item states
            if (viewMode == 17){
                // An empty map skips the lookup and shows unselected directly.
                if (pageStates.size==0){
                    Glide.with(context).load(context.resources.getDrawable(R.mipmap.check_unselected)).into(imageView)
                }else {
                    // The icon depends only on this row's adapterPosition. For example, with
                    // states {3=true}, row 3 gets check_selected and row 5 gets check_unselected.
                    for (entry in pageStates) {
                        if (pageStates.containsKey(baseViewHolder.adapterPosition)) {
                            // The map holds non-null Booleans, so after the containsKey check this
                            // lookup returns a value.
                            val selected: Boolean = pageStates[baseViewHolder.adapterPosition]!!
                            if (selected) {
                                //显示选中
                                Glide.with(context).load(context.resources.getDrawable(R.mipmap.check_selected)).into(imageView)
                            } else {
                                //显示未选中
                                Glide.with(context).load(context.resources.getDrawable(R.mipmap.check_unselected)).into(imageView)
                            }
                        } else {
                            //显示未选中
                            Glide.with(context).load(context.resources.getDrawable(R.mipmap.check_unselected)).into(imageView)
                        }
                    }
                }
            }else{
                // Same rule as the page-state branch: an empty map means unselected.
                if (itemStates.size == 0) {
                    Glide.with(context).load(context.resources.getDrawable(R.mipmap.check_unselected)).into(imageView)
                } else {
                    for (entry in itemStates) {
                        if (itemStates.containsKey(baseViewHolder.adapterPosition)) {
                            val selected: Boolean = itemStates[baseViewHolder.adapterPosition]!!
                            if (selected) {
                                //显示选中
                                Glide.with(context).load(context.resources.getDrawable(R.mipmap.check_selected)).into(imageView)
                            } else {
                                //显示未选中
                                Glide.with(context).load(context.resources.getDrawable(R.mipmap.check_unselected)).into(imageView)
                            }
                        } else {
                            //显示未选中
                            Glide.with(context).load(context.resources.getDrawable(R.mipmap.check_unselected)).into(imageView)
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the map that drives the icons whenever viewMode is anything but 17.
     */
    fun putItemState(position: Int, selected: Boolean) {
        this.itemStates.set(position,selected)
    }

}

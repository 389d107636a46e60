/*
 * Shows a bottom sheet of crop types in a three-column grid with single selection, and reports
 * choices and resets through SelectionListener. items must be assigned before the dialog is first
 * shown, because onCreate copies them into the adapter. After that, the adapter's data is what
 * clicks and resets change. The sheet can only be closed with its close button, because back
 * presses and outside touches are disabled.
 */
package com.bramerel.main.camera.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnovia.SelectItem
import com.bs.camera.fudge.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.app.adapter.SelectableItemAdapter

class CropTypeDialog(context: Context) : BottomSheetDialog(context) {
    var items: List<SelectItem>? = null
    var listener: SelectionListener? = null
    var adapter: SelectableItemAdapter? = null

    /**
     * 选择回调
     */
    interface SelectionListener {
        fun onItemSelected(item: SelectItem)
        fun onReset()
    }

    companion object {
        /**
         * Notifies the listener first, then clears every mark, so no tile shows as selected after
         * a reset.
         */
        private fun clear(dialog: CropTypeDialog, view: View) {
            dialog.listener?.onReset()
            dialog.adapter?.data?.forEach { it.select = false }
            dialog.adapter?.notifyDataSetChanged()
        }

        private fun onClose(dialog: CropTypeDialog, view: View) {
            dialog.dismiss()
        }

        /**
         * Clears all marks before setting the one at position, so at most one item is selected.
         * Items are cast to SelectItem, so the adapter must hold only those.
         */
        private fun handleItemSelect(dialog: CropTypeDialog, adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            adapter.data.forEach { (it as SelectItem).select = false }
            val selectedItem = adapter.data[position] as SelectItem
            selectedItem.select = true
            dialog.listener?.onItemSelected(selectedItem)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_crop_type)
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<ImageView>(R.id.iv_off)!!.setOnClickListener { v -> clear(this, v) }
        findViewById<ImageView>(R.id.iv_off_down)!!.setOnClickListener { v -> onClose(this, v) }

        val layoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.recycler_view)!!.layoutManager = layoutManager

        adapter = SelectableItemAdapter(context)
        findViewById<RecyclerView>(R.id.recycler_view)!!.adapter = adapter
        adapter?.setOnItemClickListener { clickedAdapter, view, position ->
            handleItemSelect(this, clickedAdapter, view, position)
        }
        // Reads items once here; assigning items after the dialog is created does not update the
        // grid.
        adapter?.setList(items)
    }


}

/*
 * Shows the stickers listed in a typed array as a grid and reports the tapped one to a registered
 * listener. The listener lives in a plain field set through setOnSelectionListener. It must
 * therefore be set before the first tap, and it is not kept when the fragment is recreated.
 */
package com.soldero.mine

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.ui.notebook.notes.NoteKind
import com.bs.camera.fudge.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Grid of the note stickers (array notebook_stickers). A tap hands the sticker to the listener as
 * a NoteKind; the caller dismisses the dialog.
 */
class NotebookPictureDialog : AppCompatDialogFragment() {
    interface SelectionListener {
        fun onPictureSelected(picture: NoteKind)
    }

    private var selectionListener: SelectionListener? = null

    fun setOnSelectionListener(listener: SelectionListener) {
        selectionListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_notebook_picture, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A typed array must be recycled after reading, so the ids are copied into a list first;
        // an entry that is not a resource reads as 0.
        val ids = resources.obtainTypedArray(R.array.notebook_stickers)
        val stickers = MutableList(ids.length()) { ids.getResourceId(it, 0) }
        ids.recycle()
        val adapter = object : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_notebook_sticker, stickers) {
            override fun convert(holder: BaseViewHolder, item: Int) {
                holder.setImageResource(R.id.iv_sticker, item)
            }
        }
        // With no listener set, a tap does nothing, and the dialog stays open either way.
        adapter.setOnItemClickListener { _, _, position ->
            selectionListener?.onPictureSelected(NoteKind(stickers[position]))
        }
        view.findViewById<RecyclerView>(R.id.rv_sticker).adapter = adapter
    }

    companion object {
        /**
         * Each call returns a new dialog with no listener set.
         */
        fun newInstance(activity: Activity): NotebookPictureDialog = NotebookPictureDialog()
    }
}

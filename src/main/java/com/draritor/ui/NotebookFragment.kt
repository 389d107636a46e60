/*
 * Shows the stored notebook entries in a list, opens AddActivity to add or open an entry, and
 * offers an edit mode for selecting and deleting entries. Entries come from NotebookStore through
 * refreshNotes, which always leaves edit mode first and then rebinds the adapter. AddActivity
 * reports back through onContent, and an "add" status triggers the same refresh. Selection lives
 * on each entry's isSelected flag; updateSelection recounts it into selectedCount, which gates
 * deletion.
 */
package com.draritor.ui

import android.view.View
import com.bs.camera.fudge.R
import com.soldero.base.BaseFragment
import app.core.util.MmkvUtils
import app.core.util.StatusBarHelper
import app.core.util.ThrottledClicks
import app.core.util.ToastUtils
import app.util.ext.runCallback
import app.util.ext.setupView
import camera.notebook.ContentCallback
import camera.notebook.NotebookDeleteDialog
import camera.notebook.NotebookEntry
import camera.notebook.NotebookStore
import kotlinx.android.synthetic.main.fragment_notebook.*

class NotebookFragment : BaseFragment(), ContentCallback {
    // Replaced on every refresh; item clicks index into it by adapter position, so it has to stay
    // in step with what the adapter shows.
    private var notes: MutableList<NotebookEntry> = mutableListOf()
    private var adapter: FolderAdapter? = null
    // Recomputed by updateSelection and zeroed by resetEditMode; the delete tap stops with a toast
    // while it is 0.
    private var selectedCount = 0
    private var deleteDialog: NotebookDeleteDialog? = null

    override fun getLayoutId() = R.layout.fragment_notebook

    override fun initViews() {
        // Stored flag that onResume reads and clears, so setupView runs once after initViews.
        MmkvUtils.put("is_note_na", true)
        // 状态栏适配
        StatusBarHelper.setTitleBar(
            requireActivity(),
            rl_notebook_top
        )
        StatusBarHelper.setLightStatusBar(requireActivity())

        ThrottledClicks.bindClick(iv_notebook_add, object : ThrottledClicks.ClickAction {
            override fun run() {
                requireActivity().runCallback {
                    AddActivity.launch(
                        requireActivity(),
                        NotebookEntry(dateTimeParts = NotebookStore.currentDateTimeParts()),
                        this@NotebookFragment
                    )
                }
            }
        })

        ThrottledClicks.bindClick(iv_notebook_edit, object : ThrottledClicks.ClickAction {
            override fun run() {
                requireActivity().runCallback {
                    // The panel's visibility doubles as the edit-mode state: GONE means not
                    // editing, so a second tap resets.
                    if (ly_edit_funciton.visibility == View.GONE) {
                        ly_edit_funciton.visibility = View.VISIBLE
                        iv_notebook_edit.text = "取消"
                        for (i in adapter?.data!!.indices) {
                            adapter?.data!![i].isChecked = true
                            adapter?.notifyDataSetChanged()
                        }
                    } else {
                        resetEditMode()
                    }
                }
            }
        })

        ThrottledClicks.bindClick(tv_delete, object : ThrottledClicks.ClickAction {
            override fun run() {
                requireActivity().runCallback {
                    if (selectedCount == 0) {
                        ToastUtils.showShort("请选择要删除的照相")
                        return@runCallback
                    }
                    // The dialog is created once and reused, but its listener is set again on
                    // every tap.
                    if (deleteDialog == null) {
                        deleteDialog = NotebookDeleteDialog(requireActivity(), "是否删除照相")
                    }
                    deleteDialog!!.setOnDeleteListener(object : NotebookDeleteDialog.OnDeleteListener {
                        override fun delete() {
                            // Selected entries are removed from the store, then the list is
                            // reloaded rather than edited in place; refreshNotes also leaves edit
                            // mode.
                            val data = adapter?.data!!
                            for (i in data.indices) {
                                if (data[i].isSelected) {
                                    NotebookStore.removeNotebook(data[i])
                                }
                            }
                            refreshNotes()
                        }
                    })
                    deleteDialog!!.show()
                }
            }
        })

        adapter = FolderAdapter()
        recycler_notebook.adapter = adapter
        // Child ids must be registered here before setOnItemChildClickListener receives clicks on
        // them.
        adapter?.addChildClickViewIds(R.id.cb_selector)

        adapter?.setOnItemClickListener { _, _, position ->
            requireActivity().runCallback {
                AddActivity.launch(
                    requireActivity(),
                    notes[position],
                    this
                )
            }
        }

        adapter?.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_more) {
                adapter?.data!![position].isSelected =
                    !adapter?.data!![position].isSelected
                adapter?.notifyDataSetChanged()
                updateSelection()
            }
        }

        // Selects every entry; with 3 entries updateSelection ends at 3 of 3 and shows the
        // selected icon.
        iv_all_selector.setOnClickListener {
            for (i in adapter?.data!!.indices) {
                adapter?.data!![i].isSelected = true
                adapter?.notifyDataSetChanged()
                updateSelection()
            }
        }
    }

    override fun initData() {
        refreshNotes()
    }

    // Counts the selected entries and syncs the UI: with 2 of 5 selected the label reads "已选2个",
    // the icon stays unselected and delete is enabled. An empty list gives 0 of 0, which matches
    // the size and shows the selected icon.
    private fun updateSelection() {
        selectedCount = 0
        for (i in adapter?.data!!.indices) {
            if (adapter?.data!![i].isSelected) selectedCount++
        }
        if (selectedCount == adapter?.data!!.size) {
            iv_all_selector.setImageResource(R.mipmap.check_box_select)
        } else {
            iv_all_selector.setImageResource(R.mipmap.check_box_unselect)
        }
        tv_selector_number.text = "已选$selectedCount" + "个"
        tv_delete.isEnabled = selectedCount > 0
    }

    // Clears both the checked and the selected flags on every entry, so a later edit session
    // starts with nothing selected.
    private fun resetEditMode() {
        ly_edit_funciton.visibility = View.GONE
        iv_notebook_edit.text = "编辑"
        for (i in adapter?.data!!.indices) {
            adapter?.data!![i].isChecked = false
            adapter?.data!![i].isSelected = false
            adapter?.notifyDataSetChanged()
        }
        selectedCount = 0
        iv_all_selector.setImageResource(R.mipmap.check_box_unselect)
        tv_selector_number.text = "已选0个"
        tv_delete.isEnabled = false
    }

    /** 刷新笔记列表 */
    private fun refreshNotes() {
        resetEditMode()
        notes = NotebookStore.loadNotebooks().toMutableList()

        // Both branches rebind the new list; only the empty branch adds the empty view and hides
        // the edit button.
        if (notes.isNotEmpty()) {
            adapter?.setNewData(notes)
            iv_notebook_edit.visibility = View.VISIBLE
        } else {
            adapter?.setNewData(notes)
            adapter?.setEmptyView(R.layout.content_null)
            iv_notebook_edit.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Consumes the flag at once so later resumes skip setupView until initViews sets it again.
        if (MmkvUtils.getBoolean("is_note_na")) {
            MmkvUtils.put("is_note_na", false)
            requireActivity().setupView(fl_container)
        }
    }

    /** 回调 "add" → 刷新列表 */
    override fun onContent(status: String) {
        // Statuses other than "add" are ignored and leave the list as it is.
        if (status == "add") {
            resetEditMode()
            refreshNotes()
        }
    }

}

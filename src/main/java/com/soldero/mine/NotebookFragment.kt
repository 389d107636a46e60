/*
 * Shows the stored notes in a two-column staggered grid and opens the editor to add or edit a
 * note. When storage is empty, it shows a placeholder instead. refreshNotebooks reloads the list
 * from NoteStorage and is called from initData, onResume and onValue. It replaces notebooks, the
 * same list handed to the adapter, so item positions and list indexes stay in step. initViews sets
 * the "isFirst4" flag, and the next onResume clears it while calling setupView on the container.
 */
package com.soldero.mine

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.core.util.MmkvUtils
import app.core.util.StatusBarHelper
import app.core.util.ThrottledClicks
import app.ui.notebook.notes.Note
import app.ui.notebook.notes.NoteStorage
import app.ui.notebook.notes.StringCallback
import app.util.ext.callIfNotNull
import app.util.ext.setupView
import com.bs.camera.fudge.R
import com.soldero.base.BaseFragment

class NotebookFragment : BaseFragment(), StringCallback {
    private var adapter: NotebookAdapter? = null
    private var notebooks: MutableList<Note> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.fragment_notebook
    }

    override fun initViews() {
        // Marks that the popup should be shown on the next resume
        MmkvUtils.put("isFirst4",true)
        StatusBarHelper.setTitleBar(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_notebook_top))
        StatusBarHelper.setLightStatusBar(requireActivity(),true)

        requireView().findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
        val ivAdd = requireView().findViewById<ImageView>(R.id.iv_notebook_add)
        // A new note starts with NoteStorage.currentDate, so the adapter has date fields to show.
        // This fragment is passed as the StringCallback so that the editor can report back.
        ThrottledClicks.bindClick(ivAdd, object : ThrottledClicks.ClickAction {
            override fun run() {
                requireActivity().callIfNotNull {
                    AddNotebookActivity.start(
                        requireActivity(),
                        Note(date = NoteStorage.currentDate),
                        this@NotebookFragment
                    )
                }
            }
        })

        // Vertical scrolling is turned off, so the grid itself never scrolls.
        val layoutManager = object : StaggeredGridLayoutManager(2, VERTICAL) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_notebook).setLayoutManager(layoutManager)
        adapter = NotebookAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler_notebook).setAdapter(adapter)
        // position indexes notebooks, and this works only because refreshNotebooks gives the
        // adapter that same list.
        adapter?.setOnItemClickListener { _, _, position ->
            requireActivity().callIfNotNull {
                AddNotebookActivity.start(
                    requireActivity(),
                    notebooks[position],
                    this@NotebookFragment
                )
            }
        }
    }

    override fun initData() {
        refreshNotebooks()
    }

    /**
     * Only the "add" status triggers a reload, and any other status is ignored.
     */
    override fun onValue(status: String) {
        if (status == "add") {
            refreshNotebooks()
        }
    }

    private fun refreshNotebooks() {
        notebooks = NoteStorage.loadNotes().toMutableList()
        // When the list is empty, the adapter keeps its old data, but the grid is hidden behind
        // the empty layout.
        if (!notebooks.isNullOrEmpty()) {
            adapter?.setNewData(notebooks)
            requireView().findViewById<RecyclerView>(R.id.recycler_notebook).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
        } else {
            requireView().findViewById<RecyclerView>(R.id.recycler_notebook).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onResume() {
        super.onResume()
        refreshNotebooks()

        // The flag is reset before setupView, so setupView runs at most once for each initViews.
        if (MmkvUtils.getBoolean("isFirst4")) {
            MmkvUtils.put("isFirst4", false)
            requireActivity().setupView(requireView().findViewById<FrameLayout>(R.id.fl_container))
        }
    }
}

/*
 * Activity for creating or editing one note, which it receives through static fields set by
 * Launcher.start rather than through the Intent. initViews wires the back, delete, picture and
 * save controls, plus text watchers that keep the save button in step with the two text fields.
 * initData decides between a new and an existing note, assigns the id and fills the screen.
 * saveNotebook writes the screen's values back into that same Note object, stores it through
 * NoteStorage, reports "add" to the callback and closes.
 */
package com.soldero.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.util.MmkvUtils
import app.core.util.StatusBarHelper
import app.core.util.ToastUtils
import app.core.util.ThrottledClicks
import app.ui.notebook.notes.DeleteNoteDialog
import app.ui.notebook.notes.Note
import app.ui.notebook.notes.NoteKind
import app.ui.notebook.notes.NoteStorage
import app.ui.notebook.notes.StringCallback
import app.util.ext.callIfNotNull
import app.util.ext.getNotebookId
import app.util.ext.saveNotebookId
import com.bs.camera.fudge.R
import com.soldero.base.BaseLoadingActivity

class AddNotebookActivity : BaseLoadingActivity() {
    /**
     * State passes through static fields. A later start overwrites both values for any instance
     * still open, and nothing shown here clears them after the screen closes.
     */
    companion object Launcher {
        private var currentNotebook: Note? = null

        private var resultCallback: StringCallback? = null

        /**
         * Must run before the activity reads currentNotebook. The screen later edits this Note in
         * place, so the caller's object sees the saved values.
         */
        fun start(activity: Activity, note: Note, callback: StringCallback?) {
            currentNotebook = note
            resultCallback = callback
            activity.startActivity(Intent(activity, AddNotebookActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_notebook
    }

    /**
     * Null means no picture, so the add control is shown instead of the preview and delete icons.
     */
    private var picture: NoteKind? = null

    private var deleteDialog: DeleteNoteDialog? = null

    private var title: String? = ""
    private var content: String? = ""

    /**
     * Stays 0 until initData assigns the id that saveNotebook writes into the note.
     */
    private var noteId: Int = 0

    /**
     * Taken from the incoming note in both initData branches and written back to it unchanged on
     * save.
     */
    private var dateParts: IntArray? = null

    private var pictureDialogFragment: NotebookPictureDialog? = null

    override fun initViews(savedInstanceState: Bundle?) {
        MmkvUtils.put("isFirst", true)
        MmkvUtils.put("isFirst4", true)
        val topViewBottom = findViewById<RelativeLayout>(R.id.rl_add_notebook_top)
        StatusBarHelper.setTitleBar(this, topViewBottom)
        StatusBarHelper.setLightStatusBar(this, true)
        val backView = findViewById<ImageView>(R.id.iv_add_notebook_back)
        ThrottledClicks.bindClick(backView, object : ThrottledClicks.ClickAction {
            override fun run() {
                finish()
            }
        })
        val deleteView = findViewById<ImageView>(R.id.iv_add_notebook_delete)
        ThrottledClicks.bindClick(deleteView, object : ThrottledClicks.ClickAction {
            override fun run() {
                // The dialog is built once and reused, and its listener is replaced on each tap.
                // Confirming removes currentNotebook from storage and finishes without calling
                // resultCallback.
                callIfNotNull {
                    if (deleteDialog == null) {
                        deleteDialog = DeleteNoteDialog(this@AddNotebookActivity)
                    }
                    deleteDialog!!.setOnDeleteListener(object : DeleteNoteDialog.OnDeleteListener {
                        override fun delete() {
                            NoteStorage.deleteNote(currentNotebook!!)
                            finish()
                        }
                    })
                    deleteDialog!!.show()
                }
            }
        })
        val pictureAddLayout = findViewById<RelativeLayout>(R.id.iv_notebook_picture_add)
        ThrottledClicks.bindClick(pictureAddLayout, object : ThrottledClicks.ClickAction {
            override fun run() {
                callIfNotNull {
                    showPictureDialog()
                }
            }
        })
        val titleEdit = findViewById<NotebookEditText>(R.id.et_add_notebook_title)
        // Both watchers re-check the save button after every edit, so it is enabled only while
        // title and content are both non-empty.
        titleEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateSaveButton()
            }
        })
        val contentEdit = findViewById<NotebookEditText>(R.id.et_add_notebook_content)
        contentEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                updateSaveButton()
            }
        })
        val saveView = findViewById<TextView>(R.id.tv_add_notebook_save)
        ThrottledClicks.bindClick(saveView, object : ThrottledClicks.ClickAction {
            override fun run() {
                // The title is checked before the content, so with both fields empty only the
                // title toast appears and nothing is saved.
                if (TextUtils.isEmpty(findViewById<NotebookEditText>(R.id.et_add_notebook_title).text.toString())) {
                    ToastUtils.showShort("请编辑云签标题")
                    return
                }
                if (TextUtils.isEmpty(findViewById<NotebookEditText>(R.id.et_add_notebook_content).text.toString())) {
                    ToastUtils.showShort("请编辑云签内容")
                    return
                }
                callIfNotNull {
                    saveNotebook()
                }
            }
        })
        val pictureDeleteView = findViewById<ImageView>(R.id.iv_notebook_picture_delete)
        ThrottledClicks.bindClick(pictureDeleteView, object : ThrottledClicks.ClickAction {
            override fun run() {
                // Only the on-screen state changes here. The stored note keeps its picture until a
                // save, which then writes a null type.
                picture = null
                updatePictureView()
            }
        })
    }

    override fun initData() {
        // An id of 0 marks a new note. It gets a fresh id: 1 when storage is empty,
        // otherwise getNotebookId() + 1. If no note was passed, the else branch runs and the id
        // falls back to 0.
        if (currentNotebook?.id == 0) {
            findViewById<ImageView>(R.id.iv_add_notebook_delete).visibility = View.GONE
            // For example, with three stored notes and getNotebookId() returning 7, the new note
            // gets id 8. With no stored notes it gets 1 whatever the counter holds.
            noteId = if (NoteStorage.loadNotes().size == 0) 1 else (getNotebookId() + 1)
            dateParts = currentNotebook?.date
        } else {
            // An existing note keeps its own id. Its title, content and picture
            // are loaded into the screen.
            noteId = currentNotebook?.id ?: 0
            dateParts = currentNotebook?.date
            title = currentNotebook?.title
            content = currentNotebook?.content
            findViewById<ImageView>(R.id.iv_add_notebook_delete).visibility = View.VISIBLE
            // A stored note without a type shows the default sticker. Saving without changing it
            // stores that default as the note's type.
            picture =
                if (currentNotebook?.type == null) NoteKind(R.mipmap.ic_sticker_default) else currentNotebook?.type
            // setText fires the watchers, so an existing note with both fields filled opens with
            // the save button enabled.
            findViewById<NotebookEditText>(R.id.et_add_notebook_title).setText(title)
            findViewById<NotebookEditText>(R.id.et_add_notebook_content).setText(content)
            findViewById<NotebookEditText>(R.id.et_add_notebook_title).clearFocus()
            findViewById<NotebookEditText>(R.id.et_add_notebook_content).clearFocus()
        }
        // For a new note, picture is still null at this point, so the add control is what appears.
        updatePictureView()
    }

    /**
     * The preview and delete icons are shown exactly when the add control is hidden. A null
     * picture also clears the preview's drawable.
     */
    private fun updatePictureView() {
        if (picture == null) {
            findViewById<ImageView>(R.id.iv_notebook_picture_show).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_notebook_picture_delete).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.iv_notebook_picture_add).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_notebook_picture_show).setImageDrawable(null)
        } else {
            findViewById<ImageView>(R.id.iv_notebook_picture_show).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_notebook_picture_delete).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.iv_notebook_picture_add).visibility = View.GONE
            // The picture's value is used directly as a drawable resource id.
            findViewById<ImageView>(R.id.iv_notebook_picture_show).setImageResource(picture!!.value)
        }
    }

    private fun updateSaveButton() {
        // This reads the live text fields, not the title and content copies loaded in initData.
        val enable = findViewById<NotebookEditText>(R.id.et_add_notebook_title).text.isNotEmpty() &&
                findViewById<NotebookEditText>(R.id.et_add_notebook_content).text.isNotEmpty()
        findViewById<TextView>(R.id.tv_add_notebook_save).isEnabled = enable
    }

    private fun showPictureDialog() {
        // One dialog fragment per activity is reused, while the selection listener is set again
        // before every show.
        if (pictureDialogFragment == null) {
            pictureDialogFragment = NotebookPictureDialog.newInstance(this)
        }
        pictureDialogFragment!!.setOnSelectionListener(object :
            NotebookPictureDialog.SelectionListener {

            // The dialog is dismissed before the new picture is stored and the preview is redrawn.
            override fun onPictureSelected(picture: NoteKind) {
                callIfNotNull {
                    pictureDialogFragment!!.dismiss()
                    this@AddNotebookActivity.picture = picture
                    updatePictureView()
                }
            }
        })
        // No dialog is shown once the activity is finishing.
        if (!this.isFinishing) {
            pictureDialogFragment!!.show(
                this.supportFragmentManager,
                "notebookPictureDialog"
            )
        }
    }

    private fun saveNotebook() {
        // The id counter only moves forward: an edited note keeps its older id without lowering it.
        if (noteId > getNotebookId()) saveNotebookId(noteId)
        // If currentNotebook is null, every assignment here and the save are skipped, yet the
        // callback and finish still run.
        currentNotebook?.id = noteId
        currentNotebook?.date = dateParts
        currentNotebook?.title = findViewById<NotebookEditText>(R.id.et_add_notebook_title).text.toString()
        currentNotebook?.content =
            findViewById<NotebookEditText>(R.id.et_add_notebook_content).text.toString()
        currentNotebook?.type = picture
        currentNotebook?.let { NoteStorage.saveNote(it) }
        // The same "add" value is sent for new and edited notes alike.
        resultCallback?.onValue("add")
        finish()
    }
}

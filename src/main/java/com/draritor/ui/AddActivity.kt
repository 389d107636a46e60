package com.draritor.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.util.StatusBarHelper
import camera.notebook.ContentCallback
import camera.notebook.NotebookEntry
import camera.notebook.NotebookStore
import com.bs.camera.fudge.R
import com.bumptech.glide.Glide
import com.soldero.base.BaseLoadingActivity

/**
 * Edits one NotebookEntry of the photo notebook: its title and its photo (content, picked through
 * ImagePickerActivity). The entry and callback come from launch(), not from Intent extras.
 */
class AddActivity : BaseLoadingActivity() {
    companion object {
        private var currentEntry: NotebookEntry? = null
        private var resultCallback: ContentCallback? = null

        fun launch(activity: Activity, entry: NotebookEntry, callback: ContentCallback?) {
            currentEntry = entry
            resultCallback = callback
            activity.startActivity(Intent(activity, AddActivity::class.java))
        }
    }

    private var photo: String? = null

    override fun getLayoutId() = R.layout.activity_add

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarHelper.setTitleBar(this, findViewById<RelativeLayout>(R.id.rl_add_top))
        findViewById<ImageView>(R.id.iv_add_back).setOnClickListener { finish() }
        // The picker answers with result code 9001 and the file path in "imageUri".
        findViewById<ImageView>(R.id.iv_add_photo).setOnClickListener {
            startActivityForResult(Intent(this, ImagePickerActivity::class.java), 1)
        }
        findViewById<TextView>(R.id.tv_add_save).setOnClickListener { save() }
    }

    override fun initData() {
        findViewById<EditText>(R.id.et_add_title).setText(currentEntry?.title)
        showPhoto(currentEntry?.content)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == 9001) showPhoto(data?.getStringExtra("imageUri"))
    }

    private fun showPhoto(path: String?) {
        photo = path
        if (!path.isNullOrEmpty()) Glide.with(this).load(path).into(findViewById(R.id.iv_add_photo))
    }

    /** A new entry (id 0) takes the next free id; its date text is made from the parts given at launch. */
    private fun save() {
        val entry = currentEntry ?: return finish()
        if (entry.id == 0) entry.id = (NotebookStore.loadNotebooks().maxOfOrNull { it.id } ?: 0) + 1
        entry.dateTimeParts?.let { entry.date = "%d/%d/%d %02d:%02d".format(it[0], it[1], it[2], it[3], it[5]) }
        entry.title = findViewById<EditText>(R.id.et_add_title).text.toString()
        entry.content = photo
        // The list hands over its own entry: edit-mode ticks are not part of what is stored.
        entry.isChecked = false
        entry.isSelected = false
        NotebookStore.saveNotebook(entry)
        resultCallback?.onContent("add")
        finish()
    }
}

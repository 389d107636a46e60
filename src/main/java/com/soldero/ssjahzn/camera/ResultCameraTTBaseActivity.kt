/*
 * Shows an image whose path arrives in the "savePath" intent extra and lets the user register it
 * with the media store. A throttled tap on tv_complte inserts the image, prepends its path to the
 * "templates" list in CacheStore, and posts savedRunnable two seconds later, which hides loading
 * and changes the button label so the next tap just finishes. isSaved blocks repeat saves while
 * one is pending or done, and the close icon shows a SaveDialog whose dismissal ends the activity.
 */
package com.soldero.ssjahzn.camera

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bs.camera.fudge.R
import com.bumptech.glide.Glide
import com.soldero.base.BaseLoadingActivity
import app.dialog.SaveDialog
import app.core.util.CacheStore
import app.core.util.StatusBarHelper
import app.core.util.ThrottledClicks

class ResultCameraTTBaseActivity : BaseLoadingActivity() {
    private var savePath: String? = null
    private var dialog: SaveDialog? = null
    /**
     * Set before the insert and cleared only on failure, so a path is saved at most once per
     * activity.
     */
    private var isSaved = false
    /**
     * Shared by the save flow and onDestroy, which clears it so savedRunnable never runs after
     * destruction.
     */
    private val handler = Handler()

    override fun getLayoutId(): Int = R.layout.activity_result_camera

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarHelper.setTitleBar(this, findViewById<RelativeLayout>(R.id.rl_title))
        savePath = intent.getStringExtra("savePath")
        Glide.with(this)
            .load(savePath)
            .into(findViewById<ImageView>(R.id.iv_now_picture))
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // The dialog is created once and reused, while its dismiss callback is set again on
            // each tap.
            if (dialog == null) dialog = SaveDialog(this)
            dialog?.setListener(object : SaveDialog.DismissCallback {
                override fun onDismiss() = finish()
            })
            dialog?.show()
        }

        ThrottledClicks.bindClick(findViewById(R.id.tv_complte), object : ThrottledClicks.ClickAction {
            override fun run() {
                // The label text is the only switch between saving and finishing, since
                // savedRunnable replaces it and later taps take the finish branch.
                if (findViewById<TextView>(R.id.tv_complte).text == "保存") {
                    if (savePath != null && !isSaved) {
                        isSaved = true
                        showLoading(R.string.image_saving)
                        // Register the saved image in the media store and ask for a media scan
                        try {
                            val values = ContentValues()
                            values.put(MediaStore.Images.Media.DATA, savePath)
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                            // A null result from insert makes the !! throw, which the catch below
                            // handles like any other failure.
                            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$savePath")))
                        } catch (e: Exception) {
                            e.printStackTrace()

                            // On failure loading is hidden, nothing is cached and a new tap may
                            // try again.
                            hideLoading()
                            isSaved = false
                            Toast.makeText(this@ResultCameraTTBaseActivity, "保存失败", Toast.LENGTH_SHORT).show()
                            return
                        }
                        var list: MutableList<String> = CacheStore.getInstance().getList<String>("templates")
                        // An empty cached list is replaced by a new one, so in both branches the
                        // newest path ends up at index 0.
                        if (list.size > 0) {
                            list.add(0, savePath!!)
                        } else {
                            list = ArrayList()
                            list.add(savePath!!)
                        }
                        CacheStore.getInstance().putList("templates", list)
                        // Removing first leaves at most one pending completion if this code runs
                        // again.
                        handler.removeCallbacks(savedRunnable)
                        handler.postDelayed(savedRunnable, 2000)
                    }
                } else {
                    finish()
                }
            }
        })
    }

    private val savedRunnable = Runnable {
        hideLoading()
        findViewById<TextView>(R.id.tv_complte).setText("完成")
        Toast.makeText(this@ResultCameraTTBaseActivity, "保存成功", Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}

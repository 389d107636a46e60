/*
 * Shows a picture passed in by intent and lets the user switch between the original and five
 * server-made style results, then save the chosen one. Each option click sets selectedIndex and
 * calls reloadImage. reloadImage shows the cached bitmap for that option, or, while none exists,
 * runs uploadPicture. uploadPicture compresses the file with Luban, Base64-encodes it and sends it
 * to VisualApiClient with a style code. loadImage then decodes the reply on the UI thread into the
 * bitmapType field that matches selectedIndex at the time the reply arrives. Saving reads the same
 * selectedIndex and closes the screen on success.
 */
package com.app.home.ui.cartoon

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.ext.runCallback
import app.util.ext.callIfNotNull
import app.core.util.CacheStore
import app.core.util.MediaUtils
import app.core.util.StatusBarHelper
import app.core.util.ToastUtils
import app.common.core.Base64Utils
import app.core.util.ThrottledClicks
import app.media.model.VisualApiCallback
import app.media.model.VisualApiClient
import app.ui.dialog.RequestFailDialog
import app.ui.dialog.LoadingDialog
import com.bs.camera.fudge.R
import com.bumptech.glide.Glide
import com.soldero.base.BaseLoadingActivity
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener
import java.io.File

class PictureEditActivity : BaseLoadingActivity() {
    /**
     * Read from the "type" extra (default 1) and passed unchanged as the first argument of
     * VisualApiClient.start.
     */
    private  var type = 1
    /**
     * Source picture from the "imageUri" extra. It is null if the extra is absent, and it feeds
     * Glide, the original-picture save and the compression input.
     */
    private  var imageUri: String? = null
    /**
     * 0 means the original picture and 1 to 5 mean style options. It selects the marker view, the
     * bitmap slot and the style code.
     */
    private var selectedIndex = 0
    /**
     * Created on first use by showLoadingDialog and reused afterwards. updateLoading dismisses it.
     */
    private var progressDialog: LoadingDialog? = null

    /**
     * This field and the four below cache the decoded results for options 1 to 5. Each stays null
     * until its reply is decoded, so reloadImage uploads again for an option whose field is still
     * null.
     */
    var bitmapType1: Bitmap? = null

    var bitmapType2: Bitmap? = null

    var bitmapType3: Bitmap? = null

    var bitmapType4: Bitmap? = null

    var bitmapType5: Bitmap? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_picture_edit
    }

    public override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val root = findViewById<RelativeLayout>(R.id.rl_picture_bbfx_all)
        StatusBarHelper.setTitleBar(this, root)
        val data = getIntent()
        if (data != null) {
            type = data.getIntExtra("type", 1)
            imageUri = data.getStringExtra("imageUri")
        }
        // The main preview and the original-picture thumbnail both start from imageUri. Only the
        // thumbnail gets a placeholder.
        Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
        Glide.with(this).load(imageUri).placeholder(R.mipmap.bg_pic_placeholder).into(findViewById<ImageView>(R.id.iv_picture_bbfx_yuantu))
        // Starting on option 0 leaves only view_select_0 visible.
        selectedIndex = 0
        updateSelectionViews()
        val tvSave = findViewById<TextView>(R.id.tv_picture_bbfx_save)
        ThrottledClicks.bindClick(tvSave, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@PictureEditActivity.runCallback {
                    saveToGallery()
                }
            }
        })
        findViewById<ImageView>(R.id.iv_picture_bbfx_close).setOnClickListener { v: View ->
            finish()
        }
        // Each option area below follows the same pattern: it stores its index and calls
        // reloadImage. Indices 0 to 5 line up with view_select_0 to 5, and indices 1 to 5 line up
        // with bitmapType1 to 5.
        val rlYuantu = findViewById<RelativeLayout>(R.id.rl_picture_bbfx_yuantu)
        ThrottledClicks.bindClick(rlYuantu, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@PictureEditActivity.callIfNotNull {
                    selectedIndex = 0
                    reloadImage()
                }
            }
        } )
        val rlLiuhai = findViewById<RelativeLayout>(R.id.rl_picture_bbfx_liuhai)
        ThrottledClicks.bindClick(rlLiuhai, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@PictureEditActivity.callIfNotNull {
                    selectedIndex = 1
                    reloadImage()
                }
            }
        })
        val rlChangfa = findViewById<RelativeLayout>(R.id.rl_picture_bbfx_changfa)
        ThrottledClicks.bindClick(rlChangfa, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@PictureEditActivity.callIfNotNull {
                    selectedIndex = 2
                    reloadImage()
                }
            }
        })
        val rlLiuchang = findViewById<RelativeLayout>(R.id.rl_picture_bbfx_liuchang)
        ThrottledClicks.bindClick(rlLiuchang, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@PictureEditActivity.callIfNotNull {
                    selectedIndex = 3
                    reloadImage()
                }
            }
        })
        val rlZengfa = findViewById<RelativeLayout>(R.id.rl_picture_bbfx_zengfa)
        ThrottledClicks.bindClick(rlZengfa, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@PictureEditActivity.callIfNotNull {
                    selectedIndex = 4
                    reloadImage()
                }
            }
        })
        val rlZhifa = findViewById<RelativeLayout>(R.id.rl_picture_bbfx_zhifa)
        ThrottledClicks.bindClick(rlZhifa, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@PictureEditActivity.callIfNotNull {
                    selectedIndex = 5
                    reloadImage()
                }
            }
        })
    }

    private fun saveToGallery() {
        // Indices 1 to 5 pass the cached bitmap, which is still null if that option's upload
        // failed or has not returned. In that case saveBitmap shows the compose-failed toast
        // instead of saving.
        when (selectedIndex) {
            // The original picture is re-encoded and saved as is
            0 -> {
                // The original is read from imageUri, decoded and written by MediaUtils. Unlike
                // saveBitmap, this branch adds no MediaStore row and does not record the path
                // under "templates".
                val path = MediaUtils.saveBitmap(MediaUtils.decodeBitmap(MediaUtils.readBytes(imageUri)), this)
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))
                ToastUtils.showLong("保存完成")
                finish()
            }

            1 -> saveBitmap(bitmapType1)
            2 -> saveBitmap(bitmapType2)
            3 -> saveBitmap(bitmapType3)
            4 -> saveBitmap(bitmapType4)
            5 -> saveBitmap(bitmapType5)
        }
    }

    // Hides the loading dialog; on failure a notice dialog is shown first
    private fun updateLoading(success: Boolean) {
        if (!success)  RequestFailDialog(this).show()
        // The dialog is touched only if it exists and is showing, so a call before any dialog was
        // created does nothing here.
        if (progressDialog != null && progressDialog!!.isShowing()) progressDialog!!.dismiss()
    }

    /**
     * Refreshes the markers for the new selectedIndex and loads an empty string into the preview,
     * so the previous option's image is cleared while the next one loads or uploads.
     */
    private fun clearPreview() {
        updateSelectionViews()
        Glide.with(this).load("").into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
    }

    private fun uploadPicture() {
        // The dialog is shown before the style check, so the early return below still goes through
        // updateLoading to close it.
        showLoadingDialog()
        // Style code sent with the upload for the selected option
        var typeStr = ""
        // Example: selectedIndex 3 sends "2" and selectedIndex 5 sends "901". Index 0 leaves the
        // string empty and ends with the failure dialog, although reloadImage never uploads for
        // index 0.
        when (selectedIndex) {
            1 -> typeStr = "0"
            2 -> typeStr = "1"
            3 -> typeStr = "2"
            4 -> typeStr = "3"
            5 -> typeStr = "901"
        }
        if (typeStr.isEmpty()) {
            updateLoading(false)
            return
        }
        // Compresses the file named by imageUri with Luban's custom gear. The request is sent only
        // from onSuccess.
        val compressor = Luban.compress(this, MediaUtils.newFile(imageUri))
        compressor.putGear(Luban.CUSTOM_GEAR)
        compressor.launch(object : OnCompressListener {
            override fun onStart() {
            }

            override fun onError(t: Throwable?) {
                // Listener callbacks are posted to the UI thread before the dialog work, because
                // Android views and dialogs belong to the main thread.
                runOnUiThread {
                    updateLoading(false)
                }
            }

            override fun onSuccess(file: File?) {
                // The compressed file's bytes are Base64-encoded and sent together with the style
                // code chosen above.
                val bytes = MediaUtils.readBytes(file?.absolutePath)
                val encodedImage = Base64Utils.encode(bytes)
                val request = VisualApiClient()
                request.start(type, encodedImage, "", "", -1, typeStr, object : VisualApiCallback {
                    override fun onSuccess(result: String) {
                        // The dialog closes as a success, and then the reply is decoded into the
                        // slot for the current selectedIndex.
                        runOnUiThread {
                            updateLoading(true)
                            loadImage(result)
                        }
                    }

                    override fun error() {
                        runOnUiThread {
                            updateLoading(false)
                        }
                    }
                })
            }
        })
    }

    /**
     * Index 0 always reloads imageUri. Indices 1 to 5 show their cached bitmap or start an upload,
     * which fills the slot later through loadImage.
     */
    private fun reloadImage() {
        clearPreview()
        when (selectedIndex) {
            0 -> Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            1 -> {
                if (bitmapType1 == null)
                    uploadPicture()
                else Glide.with(this).load(bitmapType1).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            2 -> {
                if (bitmapType2 == null)
                    uploadPicture()
                else Glide.with(this).load(bitmapType2).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            3 -> {
                if (bitmapType3 == null)
                    uploadPicture()
                else Glide.with(this).load(bitmapType3).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            4 -> {
                if (bitmapType4 == null)
                    uploadPicture()
                else Glide.with(this).load(bitmapType4).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            5 -> {
                if (bitmapType5 == null)
                    uploadPicture()
                else Glide.with(this).load(bitmapType5).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
        }
    }

    /**
     * Writes the bitmap to a file, inserts a MediaStore row with that path and a JPEG MIME type,
     * and asks the media scanner to index it. It then puts the path first in the cached
     * "templates" list. Any exception along the way shows the save-failed toast and leaves the
     * screen open.
     */
    private fun saveBitmap(bitmap: Bitmap?) {
        try {
            if (bitmap != null) {
                val filePath = MediaUtils.saveBitmap(bitmap, this)
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DATA, filePath)
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$filePath")))
                val filePaths = java.util.ArrayList<String>()
                filePaths.addAll(CacheStore.getInstance().getList<String>("templates"))
                // Example: a stored list [a, b] becomes [new, a, b], and an empty list becomes
                // [new], so the newest save is always first.
                if (filePaths.size > 0) {
                    filePaths.add(0, filePath!!)
                } else {
                    filePaths.add(filePath!!)
                }
                CacheStore.getInstance().putList("templates", filePaths)
                ToastUtils.showLong("保存完成")
                finish()
            } else {
                ToastUtils.showLong("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showLong("保存失败")
        }
    }

    /**
     * Decodes the Base64 reply into a bitmap, stores it in the slot for selectedIndex and shows
     * it. Index 0 has no branch, so a reply arriving while the original is selected is dropped.
     */
    private fun loadImage(encodedImage: String) {
        when (selectedIndex) {
            1 -> {
                bitmapType1 = MediaUtils.decodeBitmap(Base64Utils.decode(encodedImage))
                Glide.with(this).load(bitmapType1).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            2 -> {
                bitmapType2 = MediaUtils.decodeBitmap(Base64Utils.decode(encodedImage))
                Glide.with(this).load(bitmapType2).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            3 -> {
                bitmapType3 = MediaUtils.decodeBitmap(Base64Utils.decode(encodedImage))
                Glide.with(this).load(bitmapType3).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            4 -> {
                bitmapType4 = MediaUtils.decodeBitmap(Base64Utils.decode(encodedImage))
                Glide.with(this).load(bitmapType4).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            5 -> {
                bitmapType5 = MediaUtils.decodeBitmap(Base64Utils.decode(encodedImage))
                Glide.with(this).load(bitmapType5).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
        }

    }

    /**
     * Shows exactly one marker for selectedIndex between 0 and 5 and hides the other five.
     */
    private fun updateSelectionViews() {
        findViewById<View>(R.id.view_select_0).setVisibility(if (selectedIndex == 0) View.VISIBLE else View.GONE)
        findViewById<View>(R.id.view_select_1).setVisibility(if (selectedIndex == 1) View.VISIBLE else View.GONE)
        findViewById<View>(R.id.view_select_2).setVisibility(if (selectedIndex == 2) View.VISIBLE else View.GONE)
        findViewById<View>(R.id.view_select_3).setVisibility(if (selectedIndex == 3) View.VISIBLE else View.GONE)
        findViewById<View>(R.id.view_select_4).setVisibility(if (selectedIndex == 4) View.VISIBLE else View.GONE)
        findViewById<View>(R.id.view_select_5).setVisibility(if (selectedIndex == 5) View.VISIBLE else View.GONE)
    }

    /**
     * Reuses the single dialog instance, so repeated uploads show the same dialog rather than
     * stacking new ones.
     */
    private fun showLoadingDialog() {
        if (progressDialog == null) {
            progressDialog = LoadingDialog(this)
            progressDialog!!.show()
        } else {
            progressDialog!!.show()
        }
    }
}

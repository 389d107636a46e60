/*
 * Shows a picture whose location arrives in the launch intent and lets the user switch between the
 * unmodified image (index 0) and seven styled versions (indices 1 to 7). A styled version is
 * fetched only the first time it is chosen: the source file is compressed with Luban,
 * Base64-encoded and sent to VisualApiClient with a style code, and the decoded reply is kept in
 * that style's bitmap field. Every path is driven by the shared selectedStyle field, which a tile
 * click sets before calling showStyledImage. The same field also picks where the reply is stored
 * and what saveImage writes out. selectedStyle is read again when the reply arrives, not captured
 * when the request starts.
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
import app.media.model.VisualApiClient
import app.media.model.VisualApiCallback
import app.ui.dialog.LoadingDialog
import app.ui.dialog.RequestFailDialog
import com.bs.camera.fudge.R
import com.bumptech.glide.Glide
import com.soldero.base.BaseLoadingActivity
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap

class PictureStyleActivity : BaseLoadingActivity() {

    /**
     * Location string of the source picture, used both as a Glide model and as the path handed to
     * MediaUtils.newFile and MediaUtils.readBytes.
     */
    private var imageUri: String? = null
    /**
     * Index of the chosen style: 0 original, 1 pixarBitmap, 2 cartoon3dBitmap, 3 angelBitmap, 4
     * demonBitmap, 5 amCartoonBitmap, 6 bopuCartoonBitmap, 7 ukiyoeCartoonBitmap. The same index
     * selects the view_select_N marker and the style code in requestStyleTransfer.
     */
    private var selectedStyle = 0


    /**
     * Per-style result cache: null means not fetched yet. Only loadStyleBitmap fills these fields,
     * and they are read by showStyledImage and saveImage. They live as long as this activity.
     */
    private var amCartoonBitmap: Bitmap? = null
    private var pixarBitmap: Bitmap? = null
    private var cartoon3dBitmap: Bitmap? = null
    private var angelBitmap: Bitmap? = null
    private var demonBitmap: Bitmap? = null
    private var bopuCartoonBitmap: Bitmap? = null
    private var ukiyoeCartoonBitmap: Bitmap? = null
    /**
     * Created on first use by showProgressDialog and reused for later requests.
     */
    private var progressDialog: LoadingDialog? = null
    /**
     * Passed unchanged as the first argument of VisualApiClient.start.
     */
    private var type = 1

    override fun getLayoutId(): Int = R.layout.activity_picture_style

    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarHelper.setTitleBar(this, getViewById(R.id.rl_picture_bbfx_all) as RelativeLayout)
        intent?.let {
            // If the extras are missing, imageUri stays null and type keeps its default of 1.
            type = it.getIntExtra("type", 1)
            imageUri = it.getStringExtra("imageUri")
        }
        // Both the large preview and the original-image tile start out showing the source picture;
        // only the tile gets a placeholder.
        Glide.with(this).load(imageUri).into(getViewById(R.id.iv_picture_rxtx_picture) as ImageView)
        Glide.with(this).load(imageUri).placeholder(R.mipmap.bg_pic_placeholder)
            .into(getViewById(R.id.iv_picture_rxtx_yuantu) as ImageView)
        // Begins on the original, so only view_select_0 is visible.
        selectedStyle = 0
        updateStyleSelection()
        ThrottledClicks.bindClick(getViewById(R.id.tv_picture_bbfx_save) as TextView, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@PictureStyleActivity.runCallback {
                    saveImage()
                }
            }
        })
        (getViewById(R.id.iv_picture_bbfx_close) as ImageView).setOnClickListener { finish() }
        // Each of the eight tiles assigns selectedStyle before calling showStyledImage, because
        // that method and everything below it read the field instead of taking a parameter. For
        // example, the 3dkt tile sets 2, so cartoon3dBitmap is checked and, if it is null, the
        // request uses code "3d_cartoon".
        ThrottledClicks.bindClick(getViewById(R.id.rl_picture_rxtx_yuantu) as RelativeLayout, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@PictureStyleActivity.callIfNotNull {
                    selectedStyle = 0
                    showStyledImage()
                }
            }
        })
        ThrottledClicks.bindClick(getViewById(R.id.rl_picture_rxtx_prs) as RelativeLayout, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@PictureStyleActivity.callIfNotNull {
                    selectedStyle = 1
                    showStyledImage()
                }
            }
        })
        ThrottledClicks.bindClick(getViewById(R.id.rl_picture_rxtx_3dkt) as RelativeLayout, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@PictureStyleActivity.callIfNotNull {
                    selectedStyle = 2
                    showStyledImage()
                }
            }
        })
        ThrottledClicks.bindClick(getViewById(R.id.rl_picture_rxtx_tianshi) as RelativeLayout, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@PictureStyleActivity.callIfNotNull {
                    selectedStyle = 3
                    showStyledImage()
                }
            }
        })
        ThrottledClicks.bindClick(getViewById(R.id.rl_picture_rxtx_emo) as RelativeLayout, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@PictureStyleActivity.callIfNotNull {
                    selectedStyle = 4
                    showStyledImage()
                }
            }
        })
        ThrottledClicks.bindClick(getViewById(R.id.rl_picture_rxtx_mmf) as RelativeLayout, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@PictureStyleActivity.callIfNotNull {
                    selectedStyle = 5
                    showStyledImage()
                }
            }
        })
        ThrottledClicks.bindClick(getViewById(R.id.rl_picture_rxtx_bpf) as RelativeLayout, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@PictureStyleActivity.callIfNotNull {
                    selectedStyle = 6
                    showStyledImage()
                }
            }
        })
        ThrottledClicks.bindClick(getViewById(R.id.rl_picture_rxtx_fsh) as RelativeLayout, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@PictureStyleActivity.callIfNotNull {
                    selectedStyle = 7
                    showStyledImage()
                }
            }
        })
    }

    //开始拉在风格化照片
    private fun requestStyleTransfer() {
        // The dialog is opened before the code check so that the empty-code branch below has a
        // dialog to close.
        showProgressDialog()
        var code = ""
        // Maps the index to the service's style code, for example 5 gives "amcartoon". Index 0, or
        // any value outside 1 to 7, leaves code empty.
        when (selectedStyle) {
            1 -> code = "pixar"
            2 -> code = "3d_cartoon"
            3 -> code = "angel"
            4 -> code = "demon"
            5 -> code = "amcartoon"
            6 -> code = "bopu_cartoon"
            7 -> code = "ukiyoe_cartoon"
            else -> {}
        }
        // An empty code means there is nothing to request, so the dialog opened just above is
        // closed again. Passing false here also shows RequestFailDialog.
        if (code.isEmpty()) {
            updateLoading(false)
            return
        }
        // The upload is built from a Luban-compressed copy of the file at imageUri, not from the
        // original file.
        val luban = Luban.compress(
            this,
            MediaUtils.newFile(imageUri)
        )
        luban.putGear(Luban.CUSTOM_GEAR)
        luban.launch(object : OnCompressListener {
            // runOnUiThread keeps dialog work on the main thread, whichever thread the listener is
            // called on.
            override fun onError(throwable: Throwable?) {
                runOnUiThread {
                    updateLoading(false)
                }

            }

            override fun onSuccess(file: File?) {
                // Reads the compressed file's bytes and Base64-encodes them for the request body.
                val encodedImage = Base64Utils.encode(MediaUtils.readBytes(file?.getAbsolutePath()))
                // Arguments in order: type, the encoded image, two empty strings, -1, and the
                // style code chosen above.
                VisualApiClient().start(
                    type,
                    encodedImage,
                    "",
                    "",
                    -1,
                    code,
                    object : VisualApiCallback {
                        // true closes the dialog without the failure dialog. The reply is then
                        // decoded into the field for the current selectedStyle.
                        override fun onSuccess(result: String?) {

                            runOnUiThread {
                                updateLoading(true)
                                loadStyleBitmap(result)
                            }
                        }
                        override fun error() {
                            runOnUiThread {
                                updateLoading(false)
                            }
                        }
                    })
            }

            // Nothing to do here, because the progress dialog is already showing.
            override fun onStart() {
            }

        })
    }


    /**
     * Writes the bitmap through MediaUtils.saveBitmap, registers the returned path with MediaStore
     * and the media scanner, records it in the "templates" list, then closes the activity. A null
     * bitmap, meaning the style was never fetched, only shows a toast and keeps the screen open.
     * Any exception on the way is caught and reported with a toast.
     */
    private fun saveBitmap(bitmap: Bitmap?) {
        try {
            if (bitmap != null) {
                val saveBitmap = MediaUtils.saveBitmap(
                    bitmap,
                    this
                )
                val contentValues = ContentValues()
                contentValues.put(MediaStore.MediaColumns.DATA, saveBitmap)
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                val intent = Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(
                        "file://" + saveBitmap
                    )
                )
                sendBroadcast(intent)
                var templateImgList: MutableList<String> =
                    CacheStore.getInstance().getList("templates")
                // The new path is put at index 0, so the list runs newest first: [a, b] becomes
                // [new, a, b]. An empty list is replaced by a fresh ArrayList before the add.
                if (templateImgList.isNotEmpty()) {
                    templateImgList.add(0, saveBitmap!!)
                } else {
                    templateImgList = ArrayList()
                    templateImgList.add(saveBitmap!!)
                }
                CacheStore.getInstance().putList("templates", templateImgList)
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
     * Shows the marker for the selected index and hides the other seven. A value outside 0 to 7
     * would hide all eight.
     */
    private fun updateStyleSelection() {
        getViewById(R.id.view_select_0)!!.visibility = if (selectedStyle == 0) View.VISIBLE else View.GONE
        getViewById(R.id.view_select_1)!!.visibility = if (selectedStyle == 1) View.VISIBLE else View.GONE
        getViewById(R.id.view_select_2)!!.visibility = if (selectedStyle == 2) View.VISIBLE else View.GONE
        getViewById(R.id.view_select_3)!!.visibility = if (selectedStyle == 3) View.VISIBLE else View.GONE
        getViewById(R.id.view_select_4)!!.visibility = if (selectedStyle == 4) View.VISIBLE else View.GONE
        getViewById(R.id.view_select_5)!!.visibility = if (selectedStyle == 5) View.VISIBLE else View.GONE
        getViewById(R.id.view_select_6)!!.visibility = if (selectedStyle == 6) View.VISIBLE else View.GONE
        getViewById(R.id.view_select_7)!!.visibility = if (selectedStyle == 7) View.VISIBLE else View.GONE
    }

    /**
     * Reuses one LoadingDialog across requests instead of building a new one each time.
     */
    private fun showProgressDialog() {
        val dialog = progressDialog
        if (dialog == null) {
            progressDialog = LoadingDialog(this)
            progressDialog?.show()
        }else {
            dialog.show()
        }
    }


    /**
     * Decodes the Base64 reply into a bitmap, stores it in the field that matches selectedStyle
     * and shows it in the preview. For index 0 or any other value nothing is stored or shown.
     */
    private fun loadStyleBitmap(encodedImage: String?) {
        when (selectedStyle) {
            1 -> {
                pixarBitmap = MediaUtils.decodeBitmap(Base64Utils.decode(encodedImage))
                Glide.with(this).load(pixarBitmap).into(getViewById(R.id.iv_picture_rxtx_picture) as ImageView)
            }
            2 -> {
                cartoon3dBitmap = MediaUtils.decodeBitmap(Base64Utils.decode(encodedImage))
                Glide.with(this).load(cartoon3dBitmap).into(getViewById(R.id.iv_picture_rxtx_picture) as ImageView)
            }
            3 -> {
                angelBitmap = MediaUtils.decodeBitmap(Base64Utils.decode(encodedImage))
                Glide.with(this).load(angelBitmap).into(getViewById(R.id.iv_picture_rxtx_picture) as ImageView)
            }
            4 -> {
                demonBitmap = MediaUtils.decodeBitmap(Base64Utils.decode(encodedImage))
                Glide.with(this).load(demonBitmap).into(getViewById(R.id.iv_picture_rxtx_picture) as ImageView)
            }
            5 -> {
                amCartoonBitmap = MediaUtils.decodeBitmap(Base64Utils.decode(encodedImage))
                Glide.with(this).load(amCartoonBitmap).into(getViewById(R.id.iv_picture_rxtx_picture) as ImageView)
            }
            6 -> {
                bopuCartoonBitmap = MediaUtils.decodeBitmap(Base64Utils.decode(encodedImage))
                Glide.with(this).load(bopuCartoonBitmap).into(getViewById(R.id.iv_picture_rxtx_picture) as ImageView)
            }
            7 -> {
                ukiyoeCartoonBitmap = MediaUtils.decodeBitmap(Base64Utils.decode(encodedImage))
                Glide.with(this).load(ukiyoeCartoonBitmap).into(getViewById(R.id.iv_picture_rxtx_picture) as ImageView)
            }
        }
    }

    /**
     * false reports a failed or skipped request and shows RequestFailDialog before closing
     * the dialog. true only closes the dialog. Either way, a dialog that is not showing is left
     * alone.
     */
    fun updateLoading(success: Boolean) {
        if (!success) {
            RequestFailDialog(this).show()
        }
        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * Runs at the start of every selection change: it moves the marker and loads an empty model
     * into the preview before the cached image or the request result replaces it.
     */
    private fun resetPreview() {
        updateStyleSelection()
        Glide.with(this).load("").into(getViewById(R.id.iv_picture_rxtx_picture) as ImageView)
    }


    /**
     * Cache-or-fetch: index 0 reloads imageUri, and indices 1 to 7 show their bitmap field if it
     * is set, otherwise they start requestStyleTransfer. Example: the first tap on index 4 finds
     * demonBitmap null and sends "demon". After loadStyleBitmap fills the field, a second tap
     * shows it with no request.
     */
    fun showStyledImage() {
        resetPreview()
        when (selectedStyle) {
            0 -> {
                Glide.with(this).load(imageUri).into(getViewById(R.id.iv_picture_rxtx_picture) as ImageView)
            }
            1 -> {
                if (pixarBitmap == null) {
                    requestStyleTransfer()
                } else {
                    Glide.with(this).load(pixarBitmap).into(getViewById(R.id.iv_picture_rxtx_picture) as ImageView)
                }
            }
            2 -> {
                if (cartoon3dBitmap == null) {
                    requestStyleTransfer()
                } else {
                    Glide.with(this).load(cartoon3dBitmap).into(getViewById(R.id.iv_picture_rxtx_picture) as ImageView)
                }
            }
            3 -> {
                if (angelBitmap == null) {
                    requestStyleTransfer()
                } else {
                    Glide.with(this).load(angelBitmap).into(getViewById(R.id.iv_picture_rxtx_picture) as ImageView)
                }
            }
            4 -> {
                if (demonBitmap == null) {
                    requestStyleTransfer()
                } else {
                    Glide.with(this).load(demonBitmap).into(getViewById(R.id.iv_picture_rxtx_picture) as ImageView)
                }
            }
            5 -> {
                if (amCartoonBitmap == null) {
                    requestStyleTransfer()
                } else {
                    Glide.with(this).load(amCartoonBitmap).into(getViewById(R.id.iv_picture_rxtx_picture) as ImageView)
                }
            }
            6 -> {
                if (bopuCartoonBitmap == null) {
                    requestStyleTransfer()
                } else {
                    Glide.with(this).load(bopuCartoonBitmap).into(getViewById(R.id.iv_picture_rxtx_picture) as ImageView)
                }
            }
            7 -> {
                if (ukiyoeCartoonBitmap == null) {
                    requestStyleTransfer()
                } else {
                    Glide.with(this).load(ukiyoeCartoonBitmap).into(getViewById(R.id.iv_picture_rxtx_picture) as ImageView)
                }
            }
        }
    }

    /**
     * Saves whatever the current selection shows. Indices 1 to 7 go through saveBitmap, which
     * handles a null bitmap and exceptions itself.
     */
    fun saveImage() {
        when (selectedStyle) {
            // The original is read from imageUri, decoded and saved as a new file, then announced
            // to the media scanner. Unlike saveBitmap, this branch makes no MediaStore insert,
            // leaves the "templates" list untouched and has no catch of its own.
            0 -> {
                val bitmap = MediaUtils.decodeBitmap(
                    MediaUtils.readBytes(imageUri)
                )
                val saveBitmap = MediaUtils.saveBitmap(
                    bitmap,
                    this
                )
                val intent = Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(
                        "file://" + saveBitmap
                    )
                )
                sendBroadcast(intent)
                ToastUtils.showLong("保存完成")
                finish()
            }
            1 -> {
                saveBitmap(pixarBitmap)
            }
            2 -> {
                saveBitmap(cartoon3dBitmap)
            }
            3 -> {
                saveBitmap(angelBitmap)
            }
            4 -> {
                saveBitmap(demonBitmap)
            }
            5 -> {
                saveBitmap(amCartoonBitmap)
            }
            6 -> {
                saveBitmap(bopuCartoonBitmap)
            }
            7 -> {
                saveBitmap(ukiyoeCartoonBitmap)
            }
        }
    }



    /**
     * Cache of views found by getViewById, keyed by view id.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    // Looks a view up by id once and keeps it for later calls.
    fun getViewById(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            // Only found views are cached, so an id with no view is searched again on every call.
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view
    }
}

/*
 * Shows a source image and lets the user pick one of six style tiles: index 0 is the unchanged
 * source, and indexes 1 to 5 are converted versions fetched from VisualApiClient. The
 * selectedIndex field drives every step. A tile click stores the index, then refreshImage either
 * shows that style's cached bitmap or starts loadCartoon. loadCartoon compresses the source with
 * Luban, uploads it Base64-encoded, and hands the reply to loadImage, which decodes it, caches it
 * and displays it. Saving writes the image for the current index to storage, registers it with the
 * media scanner and closes the activity.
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
import com.soldero.base.BaseLoadingActivity
import com.bs.camera.fudge.R
import com.bumptech.glide.Glide
import app.util.ext.runCallback
import app.util.ext.callIfNotNull
import app.media.model.VisualApiCallback
import app.media.model.VisualApiClient
import app.ui.dialog.RequestFailDialog
import app.ui.dialog.LoadingDialog
import app.core.util.MediaUtils
import app.common.core.Base64Utils
import app.core.util.StatusBarHelper
import app.core.util.ToastUtils
import app.core.util.ThrottledClicks
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener
import java.io.File

class CartoonSaveActivity : BaseLoadingActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_cartoon_save
    }

    /**
     * Created on the first showLoadingDialog call and reused after that; updateProgressDialog
     * dismisses it.
     */
    private var progressDialog: LoadingDialog? = null

    /**
     * Ranges from 0 to 5 and must match the tile order, the view_select_N markers and the when
     * branches in refreshImage, loadCartoon, loadImage and saveImage.
     */
    private var selectedIndex = 0
    var type = 1
        private set

    /**
     * Treated as both a Glide source and a file path, since MediaUtils.readBytes and
     * MediaUtils.newFile are given this same string.
     */
    private var imageUri:String? = null

    /**
     * The five fields below hold one decoded bitmap for each of indexes 1 to 5, in order. Each
     * stays null until that style's request succeeds, and refreshImage treats null as "not fetched
     * yet".
     */
    private var jpHeadBitmap:Bitmap? = null
    private var jpCartoonBitmap:Bitmap? = null
    private var hkCartoonBitmap:Bitmap? = null
    private var classicCartoonBitmap:Bitmap? = null
    private var tccartoonBitmap:Bitmap? = null

    override fun initViews(savedInstanceState: Bundle?) {
        val rl: RelativeLayout = findViewById(R.id.rl)
        StatusBarHelper.setTitleBar(this, rl)

        // Falls back to 1 when the extra is absent.
        type = intent.getIntExtra("type", 1)
        imageUri = intent?.getStringExtra("imageUri")
        // The source is loaded into iv_picture, the view that refreshImage and loadImage later
        // replace, and into iv_yuantu with a placeholder.
        Glide.with(this).load(imageUri).into(findViewById(R.id.iv_picture))
        Glide.with(this).load(imageUri).placeholder(R.mipmap.bg_pic_placeholder).into(findViewById(R.id.iv_yuantu))
        // Starting on index 0 shows the source with only view_select_0 visible.
        selectedIndex = 0
        updateSelectView()

        val tv_save:TextView = findViewById(R.id.tv_save)
        ThrottledClicks.bindClick(tv_save, object : ThrottledClicks.ClickAction {
            override fun run() {
                // Saving runs inside runCallback.
                this@CartoonSaveActivity.runCallback { saveImage() }
            }
        })

        val iv_close:ImageView = findViewById(R.id.iv_close)
        iv_close.setOnClickListener(View.OnClickListener { finish() })

        // Each of the six tiles follows the same pattern: store its index, then call refreshImage.
        // For example, rl_qtrmf stores 2, which maps to jpCartoonBitmap and "jpcartoon".
        val rl_yutu: RelativeLayout = findViewById(R.id.rl_yutu)
        ThrottledClicks.bindClick(rl_yutu, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@CartoonSaveActivity.callIfNotNull {
                    setSelectedIndex(0)
                    refreshImage()
                }
            }
        })

        val rl_rmf: RelativeLayout = findViewById(R.id.rl_rmf)
        ThrottledClicks.bindClick(rl_rmf, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@CartoonSaveActivity.callIfNotNull {
                    setSelectedIndex(1)
                    refreshImage()
                }
            }
        })

        val rl_qtrmf: RelativeLayout = findViewById(R.id.rl_qtrmf)
        ThrottledClicks.bindClick(rl_qtrmf, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@CartoonSaveActivity.callIfNotNull {
                    setSelectedIndex(2)
                    refreshImage()
                }
            }
        })

        val rl_qtgmf: RelativeLayout = findViewById(R.id.rl_qtgmf)
        ThrottledClicks.bindClick(rl_qtgmf, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@CartoonSaveActivity.callIfNotNull {
                    setSelectedIndex(3)
                    refreshImage()
                }
            }
        })

        val rl_fgmh: RelativeLayout = findViewById(R.id.rl_fgmh)
        ThrottledClicks.bindClick(rl_fgmh, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@CartoonSaveActivity.callIfNotNull {
                    setSelectedIndex(4)
                    refreshImage()
                }
            }
        })

        val rl_mengm: RelativeLayout = findViewById(R.id.rl_mengm)
        ThrottledClicks.bindClick(rl_mengm, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@CartoonSaveActivity.callIfNotNull {
                    setSelectedIndex(5)
                    refreshImage()
                }
            }
        })
    }

    override fun initData() {
    }

    private fun showLoadingDialog() {
        // Later calls show the same dialog instance again instead of creating a new one.
        if (progressDialog == null) {
            progressDialog = LoadingDialog(this)
            progressDialog?.show()
        } else {
            progressDialog?.show()
        }
    }

    /**
     * Only the marker whose number equals selectedIndex is visible; a value outside 0 to 5 hides
     * all six.
     */
    fun updateSelectView() {
        findViewById<View>(R.id.view_select_0).visibility = if (selectedIndex == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_1).visibility = if (selectedIndex == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_2).visibility = if (selectedIndex == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_3).visibility = if (selectedIndex == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_4).visibility = if (selectedIndex == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_5).visibility = if (selectedIndex == 5) View.VISIBLE else View.GONE
    }

    fun updateProgressDialog(success: Boolean) {
        // The failure dialog is shown first, then the loading dialog is dismissed if it is
        // showing, so a call made when it was never shown only affects the failure dialog.
        if (!success) {
            RequestFailDialog(this).show()
        }
        if (progressDialog != null && progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Only stores the index. Callers follow it with refreshImage, which updates the markers
     * through resetImage.
     */
    fun setSelectedIndex(selectedIndex: Int) {
        this.selectedIndex = selectedIndex
    }

    /**
     * Runs before every new image is chosen, so the markers already reflect the new index while a
     * request is still pending.
     */
    private fun resetImage() {
        //上一个选中隐藏
        updateSelectView()
        //清空图片
        Glide.with(this).load("").into(findViewById(R.id.iv_picture))
    }

    /**
     * Called on the UI thread after a successful reply. The cache slot is chosen by selectedIndex
     * at the moment the reply arrives, not when the request began.
     */
    private fun loadImage(encodedImage:String?) {
        when(selectedIndex) {
            // Index 0 has no converted form, so nothing is decoded or stored.
            0 -> {

            }
            1 -> {
                jpHeadBitmap = MediaUtils.decodeBitmap(Base64Utils.decode(encodedImage))
                Glide.with(this).load(jpHeadBitmap).into(findViewById(R.id.iv_picture))
            }
            2 -> {
                jpCartoonBitmap = MediaUtils.decodeBitmap(Base64Utils.decode(encodedImage))
                Glide.with(this).load(jpCartoonBitmap).into(findViewById(R.id.iv_picture))
            }
            3 -> {
                hkCartoonBitmap = MediaUtils.decodeBitmap(Base64Utils.decode(encodedImage))
                Glide.with(this).load(hkCartoonBitmap).into(findViewById(R.id.iv_picture))
            }
            4 -> {
                classicCartoonBitmap = MediaUtils.decodeBitmap(Base64Utils.decode(encodedImage))
                Glide.with(this).load(classicCartoonBitmap).into(findViewById(R.id.iv_picture))
            }
            5 -> {
                tccartoonBitmap = MediaUtils.decodeBitmap(Base64Utils.decode(encodedImage))
                Glide.with(this).load(tccartoonBitmap).into(findViewById(R.id.iv_picture))
            }
        }
    }

    /**
     * Index 0 re-reads the source bytes from imageUri and saves a new copy. Indexes 1 to 5 pass
     * the cached bitmap, which is still null if that style was never fetched.
     */
    private fun saveImage() {
        when(selectedIndex) {
            0 -> {
                val path = MediaUtils.saveBitmap(MediaUtils.decodeBitmap(MediaUtils.readBytes(imageUri)), this)
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)))
                ToastUtils.showLong("保存完成")
                finish()
            }
            1 -> {
                saveBitmap(jpHeadBitmap)
            }
            2 -> {
                saveBitmap(jpCartoonBitmap)
            }
            3 -> {
                saveBitmap(hkCartoonBitmap)
            }
            4 -> {
                saveBitmap(classicCartoonBitmap)
            }
            5 -> {
                saveBitmap(tccartoonBitmap)
            }
        }
    }

    /**
     * A cached bitmap is shown at once, without a request. Only a null slot calls loadCartoon, so
     * each style is fetched at most once per successful result.
     */
    private fun refreshImage() {
        resetImage()
        when(selectedIndex) {
            0 -> {
                Glide.with(this).load(imageUri).into(findViewById(R.id.iv_picture))
            }
            1 -> {
                if (jpHeadBitmap == null) {
                    loadCartoon()
                } else {
                    Glide.with(this).load(jpHeadBitmap).into(findViewById(R.id.iv_picture))
                }
            }
            2 -> {
                if (jpCartoonBitmap == null) {
                    loadCartoon()
                } else {
                    Glide.with(this).load(jpCartoonBitmap).into(findViewById(R.id.iv_picture))
                }
            }
            3 -> {
                if (hkCartoonBitmap == null) {
                    loadCartoon()
                } else {
                    Glide.with(this).load(hkCartoonBitmap).into(findViewById(R.id.iv_picture))
                }
            }
            4 -> {
                if (classicCartoonBitmap == null) {
                    loadCartoon()
                } else {
                    Glide.with(this).load(classicCartoonBitmap).into(findViewById(R.id.iv_picture))
                }
            }
            5 -> {
                if (tccartoonBitmap == null) {
                    loadCartoon()
                } else {
                    Glide.with(this).load(tccartoonBitmap).into(findViewById(R.id.iv_picture))
                }
            }
        }
    }

    // Compresses the source image, uploads it with the selected style and shows the result
    private fun loadCartoon() {
        showLoadingDialog()
        // The chosen string is sent as the style argument to VisualApiClient.start. For example,
        // index 4 sends "classic_cartoon".
        var imageType = ""
        when(selectedIndex) {
            0 -> {

            }
            1 -> {
                imageType = "jpcartoon_head"
            }
            2 -> {
                imageType = "jpcartoon"
            }
            3 -> {
                imageType = "hkcartoon"
            }
            4 -> {
                imageType = "classic_cartoon"
            }
            5 -> {
                imageType = "tccartoon"
            }
        }
        // Only index 0 leaves imageType empty, because the original needs no conversion. The
        // loading dialog is already up, so this exit must still dismiss it; passing false also
        // shows RequestFailDialog.
        if (imageType.isEmpty()) {
            updateProgressDialog(false)
            return
        }
        // The source file is compressed with Luban's CUSTOM_GEAR before upload. The listener
        // callbacks use runOnUiThread before they touch any dialog or view.
        val compressor = Luban.compress(this, MediaUtils.newFile(imageUri))
        compressor.putGear(Luban.CUSTOM_GEAR)
        compressor.launch(object : OnCompressListener {
            override fun onStart() {
            }

            // A compression failure ends the request. The loading dialog is dismissed and
            // RequestFailDialog is shown.
            override fun onError(e: Throwable?) {
                runOnUiThread {
                    updateProgressDialog(false)
                }
            }

            // Reads the compressed file's bytes, Base64-encodes them and sends them with
            // imageType. The remaining arguments to start are fixed values.
            override fun onSuccess(file: File?) {
                val encodedImage =
                    Base64Utils.encode(MediaUtils.readBytes(file?.absolutePath))
                VisualApiClient().start(1, encodedImage, "", imageType, -1, "", object : VisualApiCallback {
                    override fun onSuccess(result: String?) {
                        runOnUiThread {
                            // Passing true only dismisses the dialog. Only the failure paths pass
                            // false, which also shows RequestFailDialog.
                            updateProgressDialog(true)
                            loadImage(result)
                        }
                    }

                    // A failed API call ends the same way as a failed compression.
                    override fun error() {
                        runOnUiThread {
                            updateProgressDialog(false)
                        }
                    }
                })
            }

        })
    }


    /**
     * A null bitmap means that style has no result yet, so a failure toast appears and the
     * activity stays open. Any exception raised while saving is caught, logged and shown as a
     * toast, and the activity also stays open.
     */
    private fun saveBitmap(bitmap: Bitmap?) {
        try {
            if(bitmap != null) {
                //路径
                val path = MediaUtils.saveBitmap(bitmap, this)
                //插入系统相册
                val values = ContentValues().apply {
                    // The row records the absolute file path in the DATA column and declares the
                    // MIME type as image/jpeg.
                    put(MediaStore.Images.Media.DATA, path)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                }
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                //通知刷新相册
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))
                ToastUtils.showLong("保存完成")
                // The activity closes only after the insert and the broadcast have both returned
                // without throwing.
                finish()
            } else {
                ToastUtils.showLong("图像合成失败，请重新合成")
            }
        } catch (e:Exception) {
            e.printStackTrace()
            ToastUtils.showLong("保存失败")
        }
    }
}

/*
 * Shows a picked picture, sends it (or a pair of pictures) for remote processing, and lets the
 * user save or dismiss the result. initViews reads the mode and inputs from the launching Intent,
 * sets up the age label and save button for that mode, and calls loadImages. loadImages compresses
 * the input with Luban, Base64-encodes it and hands it to VisualApiClient, whose callbacks return
 * to the UI thread to close the loading dialog and call showResult. showResult either fills score
 * labels from JSON or decodes an image into the shared bitmap field, which the save button later
 * passes to saveBitmap. Picking an age writes targetAge and reruns loadImages, so each change
 * starts a fresh request.
 */
package com.app.home.ui.cartoon

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.common.core.Base64Utils
import app.core.util.CacheStore
import app.core.util.MediaUtils
import app.core.util.StatusBarHelper
import app.core.util.ToastUtils
import app.core.util.ThrottledClicks
import app.media.model.VisualApiCallback
import app.ui.dialog.LoadingDialog
import app.media.model.VisualApiClient
import app.ui.dialog.AgeSelectDialog
import app.ui.dialog.RequestFailDialog
import app.util.ext.runCallback
import com.bs.camera.fudge.R
import com.bumptech.glide.Glide
import com.soldero.base.BaseLoadingActivity
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener
import me.shaohui.advancedluban.OnMultiCompressListener
import org.json.JSONObject
import java.io.File
import java.util.ArrayList

class PictureResultActivity : BaseLoadingActivity() {
    private var progressDialog: LoadingDialog? = null
    /**
     * Input picture paths from the Intent; imageUriOne is read only by the two-picture branch of
     * loadImages.
     */
    private var imageUri: String? = null
    private var imageUriOne: String? = null
    /**
     * Decoded result image set by showResult; it stays null until an image-mode request succeeds,
     * and saveBitmap shows the "synthesis failed" toast while it is null.
     */
    private var bitmap: Bitmap? = null

    private var agePicker: AgeSelectDialog? = null
    /**
     * Age sent with the request; it defaults to 5 both here and when the Intent lacks
     * "target_age", and the picker's starting row depends on whether it still equals 5.
     */
    private var targetAge: Int = 5
    /**
     * Mode code from the Intent; it picks the label setup, the request branch in loadImages and
     * how showResult reads the response.
     */
    private var type: Int = 1
    /**
     * Reused list of the two input files; loadImages clears it before refilling, so repeated loads
     * never append extra files.
     */
    private val imageFiles: MutableList<File> = ArrayList()

    override fun initData() {
    }

    @SuppressLint("SetTextI18n")
    override fun initViews(savedInstanceState: Bundle?) {
        val rlTitleBar = findViewById<RelativeLayout>(R.id.rl_picture_lzpxf_all)
        StatusBarHelper.setTitleBar(this, rlTitleBar)
        // Extras override the field defaults only when an Intent is present.
        if (intent != null) {
            type = intent.getIntExtra("type", 1)
            targetAge = intent.getIntExtra("target_age", 5)
            imageUri = intent.getStringExtra("imageUri")
            imageUriOne = intent.getStringExtra("imageUri_one")
        }
        // Only mode 4 shows the age label, e.g. "5岁的你" for the default age; mode 7 and all other
        // modes hide it.
        if (type == 4) {
            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).text = "${targetAge}岁的你"
            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.VISIBLE
        }else if (type == 7) {
            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.GONE
        }
        // Mode 25 returns scores, not an image, so the save button is relabelled "完成" and only
        // closes the screen.
        if (type == 25) {
            findViewById<TextView>(R.id.tv_picture_lzpxf_save).text = "完成"
        }
        // The request starts at once, and the original picture is shown meanwhile; image modes
        // replace it in showResult.
        loadImages()
        Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture_lzpxf_picture))

        val age_select = findViewById<TextView>(R.id.tv_picture_lzpxf_age_select)
        ThrottledClicks.bindClick(age_select, object :
            ThrottledClicks.ClickAction {
            override fun run() {
                // A new dialog is built on every click; its listener stores the chosen age,
                // refreshes the label and reruns loadImages.
                agePicker = AgeSelectDialog(this@PictureResultActivity)
                agePicker!!.setListener(object : AgeSelectDialog.AgeSelectListener {
                    override fun onAgeSelected(age: Int) {
                        targetAge = age
                        findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).text = "${targetAge}岁的你"
                        findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.VISIBLE
                        loadImages()
                    }
                })
                agePicker!!.show()

                // Preselects row 0 when the age is 5 and row 1 for any other age.
                if (targetAge == 5) {
                    agePicker!!.setSelectedIndex(0)
                } else {
                    agePicker!!.setSelectedIndex(1)
                }
            }
        })

        val save = findViewById<TextView>(R.id.tv_picture_lzpxf_save)
        ThrottledClicks.bindClick(save, object :
            ThrottledClicks.ClickAction {
            override fun run() {
                this@PictureResultActivity.runCallback {
                    // Score mode has no bitmap to save, so the button just finishes.
                    if (type == 25) {
                        finish()
                    } else {
                        saveBitmap(bitmap)
                    }
                }
            }
        })

        findViewById<ImageView>(R.id.iv_picture_lzpxf_close).setOnClickListener { finish() }

    }

    /**
     * Writes the bitmap through MediaUtils, registers the path with MediaStore and a media-scan
     * broadcast so the gallery lists it, then records it in the cached "templates" list. A null
     * bitmap only shows a toast; any exception shows "保存失败" and leaves the screen open.
     */
    fun saveBitmap(bitmap: Bitmap?) {
        try {
            if (null != bitmap) {
                val path = MediaUtils.saveBitmap(bitmap, this)
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, path)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                // 设置系统相册显示
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))
                // Copies the cached list into a mutable list so the new path can go first, e.g.
                // cached [a, b] becomes [new, a, b], and an empty cache gives [new].
                var paths = ArrayList(CacheStore.getInstance().getList<String>("templates"))
                if (paths.size > 0) {
                    paths.add(0, path!!)
                } else {
                    paths = ArrayList()
                    paths.add(path!!)
                }
                CacheStore.getInstance().putList("templates", paths)
                ToastUtils.showLong("保存完成")
                // The screen closes only after a successful save.
                finish()
            } else {
                ToastUtils.showLong("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showLong("保存失败")
        }
    }

    // Shows the failure dialog unless the request succeeded, then hides the loading dialog
    private fun updateLoading(success: Boolean) {
        if (!success) RequestFailDialog(this).show()
        // The dialog may never have been created or may already be hidden; both checks make a
        // repeated call do nothing.
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

    /**
     * In mode 25, data is a JSON object whose four scores are shown to two decimals, e.g. 0.8765
     * shows "0.88", and a missing key shows "0.00"; null or empty data returns early and leaves
     * the score panel hidden. In every other mode, data is a Base64 image decoded into bitmap and
     * displayed.
     */
    private fun showResult(data: String?) {
        if(type == 25){
            if (data.isNullOrEmpty()) return
            val resultData = JSONObject(data)
            findViewById<LinearLayout>(R.id.ly_pf).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_score_detail).text = String.format("%.2f", resultData.optDouble("score_detail", 0.0))
            findViewById<TextView>(R.id.stv_core_aesthetics_v2).text = String.format("%.2f", resultData.optDouble("score_aesthetics_v2", 0.0))
            findViewById<TextView>(R.id.tv_score_luma).text = String.format("%.2f", resultData.optDouble("score_luma", 0.0))
            findViewById<TextView>(R.id.tv_score_face).text = String.format("%.2f", resultData.optDouble("score_face", 0.0))
        }else{
            bitmap = MediaUtils.decodeBitmap(Base64Utils.decode(data))
            Glide.with(this).load(bitmap).into(findViewById<ImageView>(R.id.iv_picture_lzpxf_picture))
        }
    }


    /**
     * The dialog is created once and reused, so loads repeated after an age change show the same
     * instance that updateLoading dismisses.
     */
    private fun showLoadingDialog() {
        if (progressDialog == null) {
            progressDialog = LoadingDialog(this)
            progressDialog!!.show()
        } else {
            progressDialog!!.show()
        }
    }

    /**
     * Each branch follows the same chain: compress, Base64-encode, request, then updateLoading and
     * showResult inside runOnUiThread, so view and dialog changes happen on the main thread
     * whatever thread the callback arrives on. Compression failure and request failure both reach
     * updateLoading(false), which shows the failure dialog.
     */
    private fun loadImages() {
        showLoadingDialog()
        if (type == 7) {
            imageFiles.clear()
            // Both inputs are compressed in one call, and the success handler reads the results by
            // position 0 and 1.
            imageFiles.add(MediaUtils.newFile(imageUri))
            imageFiles.add(MediaUtils.newFile(imageUriOne))
            val compressor = Luban.compress(this, imageFiles)
            compressor.putGear(Luban.CUSTOM_GEAR)
            compressor.launch(object : OnMultiCompressListener {
                override fun onStart() {
                }

                // These files are encoded with Base64Utils rather than the NO_WRAP Android
                // encoding used by the single-picture branches.
                override fun onSuccess(files: List<File>?) {
                        val encodedFirst: String =
                            Base64Utils.encode(MediaUtils.readBytes(files?.get(0)?.absolutePath))
                        val encodedSecond: String =
                            Base64Utils.encode(MediaUtils.readBytes(files?.get(1)?.absolutePath))
                        // The second compressed file is passed before the first; this branch sends
                        // -1 in place of targetAge and empty strings for the other optional
                        // arguments.
                        VisualApiClient().start(
                            type,
                            encodedSecond,
                            encodedFirst,
                            "",
                            -1,
                            "",
                            object : VisualApiCallback {
                                override fun onSuccess(data: String?) {
                                    runOnUiThread {
                                        updateLoading(true)
                                        showResult(data)
                                    }
                                }

                                override fun error() {
                                    runOnUiThread { updateLoading(false) }
                                }

                            })

                }

                override fun onError(throwable: Throwable?) {
                    runOnUiThread { updateLoading(false) }
                }
            })
        }else if (type == 12) {
            val compressor = Luban.compress(this, MediaUtils.newFile(imageUri))
            compressor.putGear(Luban.CUSTOM_GEAR)
            compressor.launch(object : OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(file: File?) {
                    val encodedImage: String =
                        Base64.encodeToString(MediaUtils.readBytes(file?.absolutePath), Base64.NO_WRAP)
                    VisualApiClient().start(type, encodedImage, "", "jzcartoon", targetAge, "", object : VisualApiCallback {
                        override fun onSuccess(data: String?) {
                            runOnUiThread {
                                updateLoading(true)
                                showResult(data)
                            }
                        }

                        override fun error() {
                            runOnUiThread { updateLoading(false) }
                        }

                    })
                }

                override fun onError(throwable: Throwable?) {
                    runOnUiThread { updateLoading(false) }
                }
            })
        } else {
            val compressor = Luban.compress(this, MediaUtils.newFile(imageUri))
            compressor.putGear(Luban.CUSTOM_GEAR)
            compressor.launch(object : OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(file: File?) {
                    val encodedImage: String =
                        Base64.encodeToString(MediaUtils.readBytes(file?.absolutePath), Base64.NO_WRAP)
                    // Every other mode, including 4 and 25, sends targetAge with an empty style
                    // argument.
                    VisualApiClient().start(type, encodedImage, "", "", targetAge, "", object : VisualApiCallback {
                        override fun onSuccess(data: String?) {
                            runOnUiThread {
                                updateLoading(true)
                                showResult(data)
                            }
                        }

                        override fun error() {
                            runOnUiThread { updateLoading(false) }
                        }

                    })
                }

                override fun onError(throwable: Throwable?) {
                    runOnUiThread { updateLoading(false) }
                }
            })
        }
    }

    /**
     * Layout for this screen; it must contain every view ID looked up in this class.
     */
    override fun getLayoutId(): Int = R.layout.activity_picture_result

}

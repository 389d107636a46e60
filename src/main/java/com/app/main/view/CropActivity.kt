/*
 * Hosts the crop screen. It reads the crop type and image path from the launching intent and hands
 * them to the ImageCropView through a posted call. On save, it writes the crop result to storage
 * and asks the media scanner to index it. cropType is shared state: initViews sets it from the
 * intent, applyCropType changes it from the type sheet, and cropImage reads it to choose between
 * one bitmap and the list from getCrop9Bitmap. After saving, the bitmaps are recycled and one
 * reused success dialog is shown.
 */
package com.app.main.view

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.util.MediaUtils
import app.core.util.StatusBarHelper
import app.core.util.ThrottledClicks
import app.core.util.ToastUtils
import app.dialog.SaveSuccessDialog
import com.bramerel.main.camera.dialog.CropTypeDialog
import com.bs.camera.fudge.R
import com.pelnovia.SelectItem
import com.soldero.base.BaseLoadingActivity

class CropActivity : BaseLoadingActivity() {
    /**
     * Only 1 and 9 are handled; with any other value, cropImage does nothing and the title keeps
     * its layout text.
     */
    var cropType = 1
    var imagePath: String = ""
    /**
     * Created on the first save and reused, so repeated saves show the same dialog instance.
     */
    var saveSuccessDialog: SaveSuccessDialog? = null

    companion object {
        private fun crop(activity: CropActivity) {
            activity.cropImage()
        }

        private fun setupCropView(activity: CropActivity) {
            activity.findViewById<ImageCropView>(R.id.crop_view).apply {
                cropType = activity.cropType
                setImagePath(activity.imagePath)
            }
        }

        private fun onBack(activity: CropActivity, view: View) {
            activity.finish()
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_crop
    }

    override fun initData() {
    }


    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarHelper.setTitleBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarHelper.setLightStatusBar(this)

        // Defaults to single crop (1) when the extra is absent; the type sheet's reset reads the
        // same extra again with the same default.
        cropType = intent.getIntExtra("crop_type", 1)

        // The caller must pass the "imageUri" extra; the !! throws if it is missing.
        imagePath = intent.getStringExtra("imageUri")!!

        when (cropType) {
            1 -> {
                findViewById<TextView>(R.id.tv_title).setText("裁剪")
            }
            9 -> {

                findViewById<TextView>(R.id.tv_title).setText("九宫格裁剪")
            }
        }
        // post defers the setup to the view's message queue, so cropType and imagePath are applied
        // after initViews has finished rather than during it.
        findViewById<ImageCropView>(R.id.crop_view).post { CropActivity.setupCropView(this) }

        val button = findViewById<TextView>(R.id.iv_button_save)
        ThrottledClicks.bindClick(button, object : ThrottledClicks.ClickAction {
            override fun run() {
                crop(this@CropActivity)
            }
        })


        findViewById<ImageView>(R.id.iv_back).setOnClickListener { v: View -> onBack(this, v) }
        findViewById<TextView>(R.id.tv_crop_type).setOnClickListener { showCropTypeDialog() }
    }

    /**
     * The crop type sheet: a tile switches between single and nine-grid cropping, and its reset
     * goes back to the type the screen was opened with.
     */
    fun showCropTypeDialog() {
        val dialog = CropTypeDialog(this)
        dialog.items = listOf(SelectItem("裁剪", cropType == 1), SelectItem("九宫格裁剪", cropType == 9))
        dialog.listener = object : CropTypeDialog.SelectionListener {
            // Any title other than the nine-grid one maps to type 1.
            override fun onItemSelected(item: SelectItem) = applyCropType(if (item.title == "九宫格裁剪") 9 else 1)
            override fun onReset() = applyCropType(intent.getIntExtra("crop_type", 1))
        }
        dialog.show()
    }

    /**
     * Keeps the field, the title and the crop view in step. Any type other than 9 gets the
     * single-crop title; for example, 5 shows the single title while the view still receives 5.
     */
    fun applyCropType(type: Int) {
        cropType = type
        findViewById<TextView>(R.id.tv_title).text = if (type == 9) "九宫格裁剪" else "裁剪"
        findViewById<ImageCropView>(R.id.crop_view).apply {
            setCropType(type)
            invalidate()
        }
    }

    fun saveBitmapToGallery(bitmap: Bitmap) {
        val saveImage: String = MediaUtils.saveBitmap(bitmap, this)!!
        try {
            // 构建图片 URI
            val contentUri = Uri.parse("file://$saveImage")

            // 发送广播通知媒体库
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun cropImage() {
        //点击了完成按钮去存储

        when (cropType){
            1 ->{ // 裁剪单张图片
                val bitmap = findViewById<ImageCropView>(R.id.crop_view).getCropBitmap()
                if (bitmap != null) {
                    //保存裁剪后的图片到本地
                    saveBitmapToGallery(bitmap)
                    // Each bitmap is saved before it is recycled, since a recycled bitmap can no
                    // longer be written out.
                    bitmap.recycle()
                    findViewById<ImageCropView>(R.id.crop_view).recycleBitmaps()
                    showSaveSuccessDialog()
                } else {
                    ToastUtils.showLong("裁剪失败了")
                }
            }
            9 ->{
                val cropBitmap9 = findViewById<ImageCropView>(R.id.crop_view).getCrop9Bitmap()

                // An empty list is treated as a failed crop, the same as a null bitmap in the
                // single case.
                if (cropBitmap9.size > 0) {
                    for (i in cropBitmap9.indices) {
                        saveBitmapToGallery(cropBitmap9[i])
                        cropBitmap9[i].recycle()
                    }
                    findViewById<ImageCropView>(R.id.crop_view).recycleBitmaps()
                    showSaveSuccessDialog()
                } else {
                    ToastUtils.showLong("裁剪失败了")
                }
            }
        }
    }
    fun showSaveSuccessDialog() {
        if (saveSuccessDialog == null) {
            saveSuccessDialog = SaveSuccessDialog(this)
        }
        saveSuccessDialog!!.show()
    }
}

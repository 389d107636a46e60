/*
 * Shows a list of image files passed in by path and, when the user taps save, merges them into one
 * bitmap and writes it to the gallery under DCIM/<app label>. The paths arrive as an intent extra
 * in initViews, go to the RecyclerView adapter in initData, and are read again by savePuzzle.
 * savePuzzle runs the merge inside a BackgroundTask, shows a loading dialog, and ends by toasting
 * and finishing on success or toasting on failure. The merge callback picks the writer by SDK
 * level: direct PNG files plus a media scan below Android Q, and a JPEG MediaStore row from Q on.
 */
package com.soldero.ssjahzn.camera

import android.app.Activity
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.adapter.ImageAdapter
import com.bs.camera.fudge.R
import com.soldero.base.BaseLoadingActivity

import app.core.util.BackgroundTask
import app.core.util.MediaScanUtils
import app.core.util.StatusBarHelper
import app.core.util.ThrottledClicks
import app.core.util.ToastUtils
import app.core.util.image.ImageMergeUtils
import app.core.util.image.MergeCallback

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class PuzzleSaveActivity : BaseLoadingActivity() {

    /**
     * Holds plain file-system paths, since savePuzzle wraps each one with File; null when the
     * intent lacks the extra, in which case the adapter gets null and the merge gets an empty
     * list.
     */
    private var imageUriList: ArrayList<String>? = null
    private val adapter = ImageAdapter()

    override fun getLayoutId(): Int {
        return R.layout.activity_puzzle_save
    }

    override fun initViews(savedInstanceState: Bundle?) {
        imageUriList = intent?.getStringArrayListExtra("imageUriList")
        StatusBarHelper.setTitleBar(this, findViewById<LinearLayout>(R.id.puzzle_rl))
        StatusBarHelper.setLightStatusBar(this)

        ThrottledClicks.bindClick(findViewById<ImageView>(R.id.puzzle_close), object : ThrottledClicks.ClickAction {
            override fun run() {
                finish()
            }
        })

        ThrottledClicks.bindClick(findViewById<TextView>(R.id.puzzle_save), object : ThrottledClicks.ClickAction {
            override fun run() {
                onSaveClick()
            }
        })
    }

    override fun onBackPressed() {
        finish()
    }

    override fun initData() {
        val puzzleRecycler = findViewById<RecyclerView>(R.id.puzzle_recycler)
        puzzleRecycler.layoutManager = LinearLayoutManager(this)
        // Disabling the item animator turns off item change animations.
        puzzleRecycler.itemAnimator = null
        puzzleRecycler.adapter = adapter
        adapter.setList(imageUriList)
    }

    private fun onSaveClick() {
        savePuzzle()
    }

    private fun savePuzzle() {
        showLoading(
            R.string.puzzle_generating
        )
        val backgroundTask = BackgroundTask.create {
            val uriList = mutableListOf<Uri>()
            imageUriList?.forEach {
                uriList.add(Uri.fromFile(File(it)))
            }
            ImageMergeUtils.merge(this, uriList, object : MergeCallback() {
                override fun onMerged(bitmap: Bitmap?) {
                    super.onMerged(bitmap)
                    // A null merged bitmap saves nothing and throws nothing here.
                    bitmap?.let { bm ->
                        try {
                            val applicationInfo =
                                packageManager.getApplicationInfo(packageName, 0)
                            // The app's label becomes the folder name under DCIM, so a label of
                            // Camera yields DCIM/Camera on both branches.
                            val name = packageManager.getApplicationLabel(applicationInfo) as String
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                saveToDcimFolder(name, bm)
                            } else {
                                saveToMediaStore(this@PuzzleSaveActivity, name, bm)
                            }
                        } catch (e: PackageManager.NameNotFoundException) {
                            e.printStackTrace()
                        }
                    }
                }
            })
        }
        // Success returns RESULT_OK to the caller and closes the screen. Back and close finish
        // without setting a result.
        backgroundTask.addSuccessListener {
            hideLoading()
            ToastUtils.showShort("图片保存成功")
            setResult(Activity.RESULT_OK)
            finish()
        }
        // The complete listener also hides the loading dialog, so hideLoading can run alongside
        // the success or failure listener.
        backgroundTask.addCompleteListener {
            hideLoading()
        }
        backgroundTask.addFailureListener {
            hideLoading()
            ToastUtils.showShort("图片过大，请重新选择图片")
        }

    }

    /**
     * 将文件保存到公共的媒体文件夹
     * @param context
     * @param displayName DCIM下的文件夹名
     * @param bitmap 图片
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun saveToMediaStore(
        context: Activity, displayName: String,
        bitmap: Bitmap
    ) {
        //设置保存参数到ContentValues中
        val contentValues = ContentValues()
        //设置文件名
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_"+System.currentTimeMillis()+".jpg")
        //设置文件类型
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        //android Q中不再使用DATA字段，而用RELATIVE_PATH代替
        //RELATIVE_PATH是相对路径不是绝对路径
        contentValues.put(
            MediaStore.Images.Media.RELATIVE_PATH,
            Environment.DIRECTORY_DCIM + "/" + displayName
        )
        val resolver = context.contentResolver
        // Falls back to the internal images collection when external storage is not mounted.
        val external: Uri = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Images.Media.INTERNAL_CONTENT_URI
        }
        val insertUri = resolver.insert(external, contentValues)
        // If MediaStore refuses the row, nothing is written and the save fails.
        if (insertUri == null) {
            throw IOException("MediaStore refused the picture")
        }
        // The compress quality of 100 applies to JPEG here. The legacy path writes lossless PNG.
        try {
            val stream = resolver.openOutputStream(insertUri)
            //将图片压缩到流中
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream?.flush()
            stream?.close()
        } catch (e: IOException) {
            e.printStackTrace()
            // The IOException is logged and then rethrown, so the error leaves saveToMediaStore
            // instead of being swallowed.
            throw e
        }
    }

    /**
     * 将文件保存到DCIM/应用名文件夹内
     * @param displayName
     * @param bitmap
     */
    private fun saveToDcimFolder(
        displayName: String,
        bitmap: Bitmap
    ) {
        // Builds an absolute path in the public DCIM directory, which is the pre-Q way of reaching
        // shared storage.
        var DCIM_PATH = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).toString()
        DCIM_PATH += File.separator + displayName
        val deFile = File(DCIM_PATH)
        // The folder must exist as a directory. A plain file with that name does not count.
        val deFileExists = deFile.exists() && deFile.isDirectory
        //检查是否存在DCIM/应用名文件夹，没有则尝试创建指定文件夹
        val flag = if (deFileExists) {
            true
        } else {
            // If mkdirs returns false, flag is false and the method returns without writing or
            // throwing.
            deFile.mkdirs()
        }
        if (flag) {//若文件夹存在将文件保存到文件夹内
            try {
                // createTempFile gives a unique name such as IMG_<random>.png, so repeated saves
                // never overwrite each other.
                val outFile = File.createTempFile("IMG_", ".png", deFile)
                val outputStream = FileOutputStream(outFile)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                outputStream.flush()
                outputStream.close()
                // The scan lets the gallery find the new file. The MediaStore branch registers its
                // row at insert time instead.
                MediaScanUtils.scanFiles(applicationContext, outFile)
            } catch (e: IOException) {
                throw e
            }
        }
    }
}

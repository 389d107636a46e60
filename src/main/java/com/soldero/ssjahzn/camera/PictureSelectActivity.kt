/*
 * Shows the device's images in a four-column grid behind a leading tile, lets the user pick one
 * photo, and forwards its path to a crop or editing screen chosen by the incoming "type" extra.
 * Storage permission leads to queryImages, which rebuilds items and refreshes the adapter; camera
 * permission leads to openCamera, whose result comes back through onActivityResult. A single
 * selection is held in three places that must change together: selectedPositions, selectedPaths
 * and the adapter's own select states. Each new selection first clears all three.
 */
package com.soldero.ssjahzn.camera

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnovia.ImageItem
import com.app.adapter.CheckableImageAdapter
import com.bs.camera.fudge.R
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.soldero.base.BaseLoadingActivity
import com.app.main.view.CropActivity

import app.core.util.StatusBarHelper
import app.core.util.ToastUtils
import app.core.util.ThrottledClicks
import app.util.ext.checkPermission
import app.util.ext.checkStorageAccess
import app.util.ext.getCameraPermissions
import app.util.ext.getRequestCode
import app.util.ext.getStoragePermissions

import java.io.File

import kotlinx.android.synthetic.main.activity_picture_select.*

import org.greenrobot.eventbus.EventBus


class PictureSelectActivity : BaseLoadingActivity() {
    /**
     * Request code passed to startActivityForResult in openCamera and matched in onActivityResult.
     */
    private val requestCodeTake = 1
    /**
     * Read from the "isCameraToGallery" extra. When it is true, the "111" event is posted before
     * the camera opens and after a confirmed pick that is not a crop.
     */
    var cameraToGallery = false

    /**
     * Backing list shared with the adapter. queryImages rebuilds it with the tile at index 0 and
     * the photos from index 1.
     */
    private val items: MutableList<ImageItem> = ArrayList()

    /**
     * Keyed by adapter position. It never holds more than one entry, because every selection
     * clears it first.
     */
    var selectedPositions: MutableMap<Int, Boolean> = LinkedHashMap()

    val takenPaths: MutableList<String> = ArrayList()

    var adapter: CheckableImageAdapter? = null

    /**
     * Holds at most one path. The confirm button sends selectedPaths[0].
     */
    val selectedPaths: MutableList<String> = ArrayList()

    /**
     * Taken from the "type" extra, defaulting to 1, and also handed to the adapter. Types 11 and
     * 12 open CropActivity; every other value is forwarded to PictureHcTTBaseActivity.
     */
    var type = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_picture_select
    }

    override fun initViews(savedInstanceState: Bundle?) {

        StatusBarHelper.setTitleBar(this, findViewById<LinearLayout>(R.id.rl))

        StatusBarHelper.setLightStatusBar(this)

        type = intent.getIntExtra("type", 1)
        intent.getStringExtra("again")
        cameraToGallery = intent.getBooleanExtra("isCameraToGallery", false)
        val layoutManager = GridLayoutManager(this, 4)
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        // With no item animator, notifyItemChanged redraws cells without RecyclerView's default
        // change animation.
        rv.itemAnimator = null
        adapter = CheckableImageAdapter(this, items, type)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        loadGalleryImages()

        // The grid has 4 columns. Returning 4 for view type 2 makes that cell fill a whole row. Every
        // other view type takes one column.
        adapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {

                return if (viewType == 1) {
                    1
                } else if (viewType == 2) {
                    4
                } else {
                    1
                }
            }
        })

        // imageItem is read before the branch but is used only when a new cover is selected.
        adapter!!.setOnItemChildClickListener { adapter, view, position ->
            val imageItem = adapter.data[position] as ImageItem
            when (view.id) {
                R.id.tv_cancel -> {
                    if (cameraToGallery) {
                        EventBus.getDefault().post("111")
                    }
                    requestCameraPermission()
                }
                R.id.iv_cover -> {
                    // Tapping the cell that is already selected deselects it. Refreshing only that
                    // position is enough because it was the only marked cell.
                    if (selectedPositions.containsKey(position)) {
                        selectedPositions.clear()
                        this@PictureSelectActivity.adapter!!.clearStates()
                        selectedPaths.clear()
                        adapter.notifyItemChanged(position)
                    } else {
                        // The previously selected position is not kept once the map is cleared, so
                        // the whole grid is refreshed to unmark it.
                        selectedPositions.clear()
                        this@PictureSelectActivity.adapter!!.clearStates()
                        selectedPaths.clear()
                        selectedPositions[position] = true
                        selectedPaths.add(imageItem.url)
                        this@PictureSelectActivity.adapter!!.putSelectState(position, true)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

    }

    @SuppressLint("CheckResult")
    fun requestCameraPermission() {
        checkPermission(
            getCameraPermissions(), 1
        ) { openCamera() }
    }

    @SuppressLint("CheckResult")
    fun loadGalleryImages() {
        checkPermission(
            getStoragePermissions(), 2
        ) { queryImages(this@PictureSelectActivity) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeTake && resultCode == RESULT_OK) {
            if (data != null) {
                // The camera screen returns a plain file path under the "imageUri" key.
                val path = data.getStringExtra("imageUri")
                if (path != null) {
                    // Asks the media scanner to index the new file so the MediaStore query can
                    // return it.
                    sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://$path")
                        )
                    )
                    // Reload the gallery once the media scanner has had time to index the new photo
                    Handler().postDelayed({ loadGalleryImages() }, 1000L)
                    // Selects position 1, the first slot after the tile. The captured path goes
                    // straight into selectedPaths, so confirming uses this file even before the
                    // delayed reload. queryImages does not touch the selection.
                    adapter!!.clearStates()
                    selectedPositions.clear()
                    takenPaths.clear()
                    selectedPaths.clear()
                    selectedPositions[1] = true
                    selectedPaths.add(path)
                    adapter!!.putSelectState(1, true)
                    adapter?.notifyItemChanged(1)
                }
            }
        }
        // When the result matches getRequestCode(), storage access is checked again and the grid
        // is reloaded in its callback.
        if (requestCode == getRequestCode()) {
            checkStorageAccess { queryImages(this@PictureSelectActivity) }
        }
    }



    override fun initData() {
        iv_close.setOnClickListener {
            finish()
        }
        ThrottledClicks.bindClick(tv_sure, object : ThrottledClicks.ClickAction {
            override fun run() {
                // With nothing selected, a long toast is shown and the screen stays open.
                if (selectedPaths.size > 0) {
                    // The return is required here. Type 11 would otherwise reach the type 12 test,
                    // fail it, and also start PictureHcTTBaseActivity.
                    if (type == 11) {
                        val intent = Intent(this@PictureSelectActivity, CropActivity::class.java)
                        intent.putExtra("crop_type", 1)
                        intent.putExtra("imageUri", selectedPaths[0])
                        startActivity(intent)
                        finish()
                        return
                    }
                    if (type == 12) {
                        val intent = Intent(this@PictureSelectActivity, CropActivity::class.java)
                        intent.putExtra("crop_type", 9)
                        intent.putExtra("imageUri", selectedPaths[0])
                        startActivity(intent)
                        finish()
                    } else {
                        val intent = Intent(this@PictureSelectActivity, PictureHcTTBaseActivity::class.java)
                        intent.putExtra("type", type)
                        intent.putExtra("imageUri", selectedPaths[0])
                        startActivity(intent)
                        finish()
                        // finish() does not stop this method, so the event is still posted after
                        // the next screen has been started.
                        if (cameraToGallery) {
                            EventBus.getDefault().post("111")
                        }
                    }
                } else {
                    ToastUtils.showLong("未选择照片")
                }
            }
        })
    }


    private fun openCamera() {
        val intent = Intent(this, ComicCameraActivity::class.java)
        // The "isTake" flag is sent to the camera screen, and its result arrives under
        // requestCodeTake.
        intent.putExtra("isTake", true)
        startActivityForResult(
            intent,
            requestCodeTake
        )
    }

    /**
     * Runs synchronously on the calling thread and notifies the adapter itself. Its return value
     * is not used by the callers shown here.
     */
    @SuppressLint("Recycle")
    fun queryImages(context: Context): List<String>? {
        // items is emptied before the query. If the cursor is null or has no rows, it keeps only
        // the camera tile and the method returns null.
        items.clear()
        items.add(ImageItem(4))
        val imagePaths: MutableList<String> = ArrayList()
        val imageUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver: ContentResolver = context.contentResolver
        // A null projection, selection and sort order returns every column of every image row, in
        // the provider's default order.
        val cursor: Cursor? = contentResolver.query(imageUri, null, null, null, null)
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws if the DATA column is absent.
                val imagePath: String =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // 检查是否是图片
                val extension: String =
                    imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length).lowercase()
                // The extension is whatever follows the last dot, lowercased, so "/DCIM/IMG_1.JPG"
                // gives "jpg". A path with no dot gives the whole path back, which fails every
                // comparison.
                if (extension == "jpg" || extension == "png" || extension == "jpeg" || extension == "bmp") {
                    // 检查文件是否存在
                    val file = File(imagePath)
                    // Rows whose file no longer exists on disk are skipped.
                    if (file.exists()) {
                        imagePaths.add(imagePath)
                    }
                }
            }
            cursor.close()
            // The grid shows the rows in reverse, so the last matching row lands at index 1. The
            // returned list keeps cursor order.
            for (url: String in imagePaths.reversed()) {
                items.add(ImageItem(url, 1))
            }
            adapter?.notifyDataSetChanged()
            return imagePaths
        }
        cursor?.close()
        adapter?.notifyDataSetChanged()
        return null
    }
}

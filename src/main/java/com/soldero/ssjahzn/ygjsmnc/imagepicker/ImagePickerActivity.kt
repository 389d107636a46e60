/*
 * Shows the device's gallery photos in a four-column grid, lets the user keep one photo selected
 * or take a new one, and then opens the next screen chosen by the type extra, passing on the
 * chosen path. queryGalleryImages fills items from MediaStore, and the grid adapter reads that
 * same list, so a reload means refilling items and notifying the adapter. The selection is held in
 * three places at once: the adapter's own item state, selectedPositions and selectedImages, and
 * each place that changes the selection clears all three before marking a new one. A camera shot
 * comes back through onActivityResult, is added to the media store and becomes the selection. Type
 * 7 walks through two photos, using pendingImages and the confirm button's label to remember which
 * step it is on.
 */
package com.soldero.ssjahzn.ygjsmnc.imagepicker

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bs.camera.fudge.R
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.soldero.base.BaseLoadingActivity
import com.soldero.ssjahzn.camera.ComicCameraActivity
import com.app.home.ui.cartoon.CartoonSaveActivity
import com.app.home.ui.cartoon.PictureEditActivity
import com.app.home.ui.cartoon.PicturePreviewActivity
import com.app.home.ui.cartoon.PictureResultActivity
import com.app.home.ui.cartoon.PictureSaveActivity
import com.app.home.ui.cartoon.PictureStyleActivity

import java.io.File
import java.util.Locale

import org.greenrobot.eventbus.EventBus

import app.util.ext.checkPermission
import app.util.ext.getCameraPermissions
import app.util.ext.runCallback
import app.util.ext.setupView
import com.pelnovia.ImageItem
import app.ui.dialog.AgeSelectDialog
import app.core.util.ToastUtils
import app.core.util.ThrottledClicks
import app.core.util.StatusBarHelper

/**
 * 选择照片
 */
class ImagePickerActivity : BaseLoadingActivity() {
    /**
     * Matches the request code used in launchCamera; onActivityResult reads it as this.requestCode
     * because its parameter has the same name.
     */
    private val requestCode = 1
    private val items: MutableList<ImageItem> = mutableListOf()
    private var dialog: AgeSelectDialog? = null
    /**
     * Read from the "type" extra (default 1); it picks the target screen in navigateToNextStep and
     * the two-photo flow for 7.
     */
    var type = 1
    var adapter: ImageGridAdapter? = null
    /**
     * Keyed by adapter position; the shown handlers clear it before adding, so it holds at most
     * one entry.
     */
    var selectedPositions: MutableMap<Int, Boolean> = LinkedHashMap()
    /**
     * From the "isCameraToGallery" extra; when set, "111" is posted on EventBus before taking a
     * photo and after leaving with a selection.
     */
    var cameraToGallery = false
    /**
     * Holds the first photo of the type 7 flow, at most one path.
     */
    val pendingImages = mutableListOf<String>()
    /**
     * At most one path; only index 0 is ever passed on.
     */
    val selectedImages = mutableListOf<String>()

    override fun getLayoutId(): Int = R.layout.activity_photo_view

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarHelper.setTitleBar(this, findViewById(R.id.rl))
        StatusBarHelper.setLightStatusBar(this)
        type = intent.getIntExtra("type", 1)
        intent.getStringExtra("again")

        cameraToGallery = intent.getBooleanExtra("isCameraToGallery", false)

        // Four columns, which the span lookup below splits as one or three per cell.
        val gridLayoutManager = GridLayoutManager(this, 4)
        gridLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.rv).setItemAnimator(null)
        adapter = ImageGridAdapter(this, items, type)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter

        // The adapter already exists here, so the reload can notify it directly.
        loadImages()

        adapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(
                gridLayoutManager: GridLayoutManager,
                viewType: Int,
                position: Int
            ): Int {
                // Only view type 2 is wide: it takes 3 of the 4 columns, every other type one.
                return if (viewType == 1) 1 else if (viewType == 2) 3 else 1
            }

        })

        adapter!!.setOnItemChildClickListener { itemAdapter, view, position ->
            val photoBean = itemAdapter.data[position] as ImageItem
            when (view.id) {
                R.id.imageLayout -> {
                    if (cameraToGallery) {
                        EventBus.getDefault().post("111")
                    }
                    //选择拍照
                    requestCamera()
                }
                R.id.imageView -> {
                    // Single selection: tapping an unselected photo drops any earlier choice and
                    // marks this one, while tapping the selected photo clears everything.
                    if (!selectedPositions.containsKey(position)) {
                        selectedPositions.clear()
                        adapter!!.clearSelection()
                        selectedImages.clear()
                        selectedPositions[position] = true
                        selectedImages.add(photoBean.url)
                        adapter!!.putItemState(position, true)
                        // A full refresh is used because the previously selected cell's position
                        // is not kept once selectedPositions is cleared.
                        itemAdapter.notifyDataSetChanged()
                    } else {
                        selectedPositions.clear()
                        adapter!!.clearSelection()
                        selectedImages.clear()
                        // Only the tapped cell is refreshed here.
                        itemAdapter.notifyItemChanged(position)
                    }
                }
            }

        }
    }

    @SuppressLint("CheckResult")
    fun requestCamera() {
        // launchCamera is passed as the callback of the permission check.
        checkPermission(
            getCameraPermissions(),
            1
        ) { launchCamera() }
    }

    @SuppressLint("CheckResult")
    fun loadImages() {
        queryGalleryImages(this)

    }


    override fun initData() {
        setupView(findViewById(R.id.fl_container))
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }

        // The confirm button runs navigateToNextStep through runCallback.
        ThrottledClicks.bindClick(
            findViewById<TextView>(R.id.tv_sure),
            object : ThrottledClicks.ClickAction {
                override fun run() {
                    this@ImagePickerActivity.runCallback {
                        navigateToNextStep()
                    }
                }
            }
        )
    }

    private fun navigateToNextStep() {
        val sure = findViewById<TextView>(R.id.tv_sure)
        // Type 7 takes two photos: the first 下一步 keeps the chosen one (the camera's photo is
        // already there) in pendingImages and asks for the second.
        if (type == 7 && sure.text != "下一步2/2") {
            // With nothing tapped, a camera photo already held in pendingImages is kept, so the
            // user can go straight to step two.
            if (selectedImages.size > 0) pendingImages.apply { clear(); add(selectedImages[0]) }
            if (pendingImages.isEmpty()) return ToastUtils.showLong("未选择照片")
            selectedPositions.clear()
            adapter!!.clearSelection()
            selectedImages.clear()
            adapter!!.notifyDataSetChanged()
            sure.text = "下一步2/2"
            return
        }
        // Only the first selected path is passed on, as "imageUri" (type 7: the kept one, and
        // this one as "imageUri_one").
        if (selectedImages.size > 0) {
            if (type == 4) {
                // The dialog is created once and reused, but its listener is replaced on every
                // confirm.
                if (dialog == null) {
                    dialog = AgeSelectDialog(this)
                }
                dialog?.setListener(object : AgeSelectDialog.AgeSelectListener {
                    override fun onAgeSelected(age: Int) {
                        val intent = Intent(this@ImagePickerActivity, PictureResultActivity::class.java)
                        intent.putExtra("type", type)
                        // selectedImages is read when an age is chosen, not when the dialog opens.
                        intent.putExtra("imageUri", selectedImages[0])
                        intent.putExtra("target_age", age)
                        startActivity(intent)
                        finish()

                    }
                })
                dialog?.show()
            } else {
                val intent = Intent(
                    this@ImagePickerActivity,
                    when (type) {
                        1 -> CartoonSaveActivity::class.java
                        8 -> PictureEditActivity::class.java
                        10 -> PicturePreviewActivity::class.java
                        2, 3, 6, 7, 11, 12, 25, 23 -> PictureResultActivity::class.java
                        5, 9 -> PictureSaveActivity::class.java
                        13 -> PictureStyleActivity::class.java

                        else -> return
                    }
                )
                intent.putExtra("type", type)
                intent.putExtra("imageUri", selectedImages[0])
                if (type == 7) {
                    // In the type 7 flow the first photo replaces the "imageUri" set just above,
                    // and the current selection travels as "imageUri_one".
                    intent.putExtra("imageUri", pendingImages[0])
                    intent.putExtra("imageUri_one", selectedImages[0])
                }
                startActivity(intent)
                finish()

                // This still runs after finish(), because finish only schedules the end of the
                // activity.
                if (cameraToGallery) {
                    EventBus.getDefault().post("111")
                }
            }


        } else ToastUtils.showLong("未选择照片")
    }

    //查询手机内图片
    fun queryGalleryImages(context: Context): List<String>? {
        // Index 0 always holds the ImageItem(4) entry, so gallery photos start at position 1.
        items.clear()
        items.add(ImageItem(4))
        val images = mutableListOf<String>()
        val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        // A null projection returns all columns; with no sort order the provider's default order
        // applies.
        val cursor: Cursor? = contentResolver.query(
            imageUri,
            null,
            null,
            null,
            null
        )

        // A null or empty cursor returns null and leaves the adapter un-notified, so the grid
        // keeps its last shown state.
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) { // 根据查询出来的图片路径去获取照片
                val path =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // The text after the last dot, so "/a/b.JPG" gives "JPG", which passes as "jpg"; a
                // path with no dot yields the whole path and is dropped.
                var extension = path.substring(path.lastIndexOf(".") + 1, path.length)
                // Rows whose file no longer exists on disk are skipped as well.
                if ((extension.lowercase() == "jpg" || extension.lowercase() == "png" || extension.lowercase() == "jpeg" || extension.lowercase() == "bmp") && File(
                        path
                    ).exists()
                ) {
                    images.add(path)
                }
            }
            cursor.close()

            // Reversed so the cursor's last rows come first, starting at position 1.
            images.reversed().forEach {
                val photoBean =
                    ImageItem(
                        it,
                        1
                    )
                items.add(photoBean)
            }

            adapter?.notifyDataSetChanged()

            // loadImages ignores this list; the grid uses items.
            return images
        } else {
            cursor?.close()
            return null
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed camera runs and unrelated requests are ignored.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            data?.let {
                onPhotoTaken(it)
            }
        }
    }

    private fun onPhotoTaken(data: Intent) {
        // The camera screen is expected to return a file path in "imageUri"; without it nothing
        // changes.
        val imagePath = data.getStringExtra("imageUri") ?: return
        // OPPO、小米 Android 10 及以上不手动写入媒体库
        if (Build.MANUFACTURER.uppercase(Locale.getDefault()) == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

        } else if (Build.MANUFACTURER.uppercase(Locale.getDefault()) == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

        } else {
            // Any insert failure is swallowed, so the photo then relies on the scan broadcast
            // below to reach the media store.
            try {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, imagePath)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                this.contentResolver?.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
                )
            } catch (_: java.lang.Exception) {
            }

        }

        // The path is turned into a file URI for the media scanner.
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$imagePath"))
        sendBroadcast(intent)
        // The gallery is re-queried 1000 ms later, giving the insert and scan time before the
        // query, while the selection is set right away.
        Handler().postDelayed({
            loadImages()
        }, 1000)
        adapter!!.clearSelection()
        selectedPositions.clear()
        pendingImages.clear()
        selectedImages.clear()
        // Position 1 is the first gallery slot, where the reversed list puts the cursor's last
        // row; the new photo is marked there.
        selectedPositions[1] = true
        if (type == 7) {
            pendingImages.add(imagePath)
            // In type 7 the shot becomes the first of the two photos, and the label moves to step
            // one of two.
            adapter!!.putPageState(1, true)
            findViewById<TextView>(R.id.tv_sure).text = "下一步1/2"
        } else {
            selectedImages.add(imagePath)
            adapter!!.putItemState(1, true)
            findViewById<TextView>(R.id.tv_sure).text = "下一步"
        }
        adapter?.notifyItemChanged(1)
    }

    private fun launchCamera() {
        val intent = Intent(this, ComicCameraActivity::class.java)
        // Sets the "isTake" extra on the camera screen; the result comes back to onActivityResult
        // under requestCode.
        intent.putExtra("isTake", true)
        startActivityForResult(intent, requestCode)
    }

}

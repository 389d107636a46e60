/*
 * Single-photo picker screen that fills a 4-column grid with image files found through MediaStore,
 * shuffled. Taps on a picture go to onItemChildClick, which keeps this activity's selection maps
 * and the adapter's check state in step and never holds more than one entry. The throttled confirm
 * button returns the chosen path as the "imageUri" extra with result code 9001, or shows a toast
 * if nothing is chosen. Coming back from request 1001 rescans the images when all-files access is
 * granted on API 30 or above.
 */
package com.draritor.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bs.camera.fudge.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.soldero.base.BaseLoadingActivity
import app.util.ext.runCallback
import app.util.ext.setupView
import app.core.util.StatusBarHelper
import app.core.util.ThrottledClicks
import app.core.util.ToastUtils
import com.pelnovia.ImageItem
import java.io.File

class ImagePickerActivity : BaseLoadingActivity() {
    private val images: MutableList<ImageItem> = ArrayList()
    private var imageAdapter: ImageAdapter? = null
    private var viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Position to checked flag, kept in step with selectedUrls; each holds at most one entry.
     */
    private var selectedPositions: MutableMap<Int, Boolean> = mutableMapOf<Int, Boolean>()
    private val selectedUrls: MutableList<String> = mutableListOf()

    // 缓存 findViewById 的结果，找不到时返回 null
    fun <T : View> getCachedView(viewId: Int): T? {
        // Only views that are found get cached: a null from findViewById returns from the method
        // before getOrPut stores anything, so a missing id is searched again on the next call.
        return viewCache.getOrPut(viewId) {
            findViewById<T>(viewId) ?: return null
        } as T?
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_image_picker
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setupView(this.getCachedView<FrameLayout>(R.id.fl_container)!!)

        StatusBarHelper.setTitleBar(this, getCachedView<LinearLayout>(R.id.rl)!!)
        StatusBarHelper.setLightStatusBar(this)
        // Four spans per row; the lookup below gives type-2 cells 3 spans and all other cells 1.
        val layoutManager = GridLayoutManager(this, 4)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        this.getCachedView<RecyclerView>(R.id.rv)!!.layoutManager = layoutManager
        this.getCachedView<RecyclerView>(R.id.rv)!!.itemAnimator = null
        imageAdapter = ImageAdapter(this, images)
        this.getCachedView<RecyclerView>(R.id.rv)!!.adapter = imageAdapter
        // The adapter is already assigned at this point, so the notifyDataSetChanged inside
        // loadImages refreshes it.
        loadImages(this)
        imageAdapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
                return when (viewType) {
                    2 -> 3
                    else -> 1
                }
            }
        })
        imageAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            onItemChildClick(
                adapter,
                view,
                position
            )
        }
    }

    override fun initData() {

        // 添加关闭按钮图标的点击事件监听器
        this.getCachedView<ImageView>(R.id.iv_close)!!.setOnClickListener {
            finish()
        }

        // 添加确定按钮的点击事件监听器
        val btnConfirm = this.getCachedView<TextView>(R.id.tv_sure)

        // The selection is returned from inside runCallback.
        ThrottledClicks.bindClick(btnConfirm!!, object : ThrottledClicks.ClickAction {
            override fun run() {
                this@ImagePickerActivity.runCallback {
                    returnSelection()
                }

            }
        })
    }

    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val viewId = view.id
        val bean = adapter.data[position] as ImageItem
        if (viewId == R.id.iv_pic) {
            // Tapping the selected picture clears everything and redraws only that cell. Tapping
            // any other picture replaces the selection and redraws all cells, because the old
            // check mark could be anywhere. For example, after selecting 3, tapping 7 leaves
            // {7=true} and the URL of item 7.
            if (selectedPositions.containsKey(position)) {
                selectedPositions.clear()
                imageAdapter!!.clearSelection()
                selectedUrls.clear()
                adapter.notifyItemChanged(position)
            } else {
                selectedPositions.clear()
                imageAdapter!!.clearSelection()
                selectedUrls.clear()
                selectedPositions[position] = true
                selectedUrls.add(bean.url)
                imageAdapter!!.setChecked(position, true)
                adapter.notifyDataSetChanged()
            }
        }
    }

    fun loadImages(context: Context): List<String>? {
        images.clear()
        val imagePaths: MutableList<String> = ArrayList()
        val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        // A null projection returns every column, though only DATA is read.
        val cursor = contentResolver.query(
            imageUri,
            null,
            null,
            null,
            null
        )
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)


                var path = cursor.getString(index)
                // The extension is everything after the last dot, compared lowercased, e.g.
                // "IMG.JPG" matches "jpg".
                var extension = path.substring(path.lastIndexOf(".") + 1, path.length)
                if ((extension.lowercase() == "jpg" || extension.lowercase() == "png"
                            || extension.lowercase() == "jpeg" || extension.lowercase() == "bmp")
                ) {
                    // Entries that MediaStore lists but that are missing on disk are skipped.
                    if (!File(path).exists()) {
                        continue
                    }
                    imagePaths.add(path)
                }


            }
            cursor.close()


            // Grid order changes on every scan, so positions are valid only until the next load;
            // every entry is item type 1.
            for (url in imagePaths.shuffled()) {
                images.add(ImageItem(url, 1))
            }


            // If this runs before initViews assigns the adapter, no refresh happens.
            imageAdapter?.notifyDataSetChanged()
            return imagePaths
        }
        // Reached when there is no cursor or no rows: images is left empty and null is returned.
        cursor?.close()
        return null

    }

    private fun returnSelection() {
        if (selectedUrls.size > 0) {
            val resultIntent = Intent().apply {
                // Only the first path is sent, and the single-selection logic keeps at most one.
                putExtra("imageUri", selectedUrls[0])
            }
            setResult(9001, resultIntent)
            finish()
        } else {
            ToastUtils.showLong("未选择照片")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            // isExternalStorageManager exists only from API 30, so the version check runs first;
            // below API 30 the toast is always shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
                loadImages(this)
            } else {
                // Handle permission denial
                ToastUtils.showLong("无法使用文件权限")
            }
        }
    }


}

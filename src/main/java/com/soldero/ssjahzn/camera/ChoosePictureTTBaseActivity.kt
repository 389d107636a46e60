/*
 * Lets the user pick two to six gallery images for a puzzle and passes their paths on to
 * PuzzleSaveActivity. refreshImages queries MediaStore into the shared images list and re-ticks
 * any path already in selectedUrls. Grid taps toggle an item's isChecked and append or remove its
 * path in selectedUrls, which the horizontal strip mirrors; deleting from the strip unticks the
 * matching grid item. The start button checks the count and, after a fixed loading pause, opens
 * PuzzleSaveActivity for a result; an OK result closes this screen.
 */
package com.soldero.ssjahzn.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelnovia.ImageItem
import com.app.adapter.ImageChoiceAdapter
import com.app.adapter.ImageDeleteAdapter
import com.bs.camera.fudge.R
import com.soldero.base.BaseLoadingActivity
import app.core.util.StatusBarHelper
import app.core.util.ToastUtils
import app.core.util.ThrottledClicks
import app.util.ext.checkPermission
import app.util.ext.getStoragePermissions
import kotlinx.android.synthetic.main.activity_choose_picture.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File

class ChoosePictureTTBaseActivity : BaseLoadingActivity() {

	//用于相册选择
	var pictureAdapter: ImageChoiceAdapter? = null
	//用于展示已经选择的图片
	var checkedAdapter = ImageDeleteAdapter()
	val requestCode: Int = 2
	private var type:Int = 1
	/**
	 * queryImages clears and refills this same list in place, and refreshImages then hands it to
	 * pictureAdapter.
	 */
	private val images: MutableList<ImageItem> = mutableListOf()
	/**
	 * Paths are kept in the order they were ticked, which is the order the strip shows and the
	 * order sent to PuzzleSaveActivity.
	 */
	val selectedUrls:ArrayList<String> = ArrayList() //已经被选择的图片路径

	override fun getLayoutId(): Int = R.layout.activity_choose_picture

	override fun initViews(savedInstanceState: Bundle?) {
		StatusBarHelper.setTitleBar(this, choose_picture_rl)
		StatusBarHelper.setLightStatusBar(this)

		type = intent.getIntExtra("type",1)
		intent.getStringExtra("again")
		setCameraToGallery(intent.getBooleanExtra("isCameraToGallery", false))

		choose_picture_recycler_list.layoutManager =
			GridLayoutManager(this, 4).apply { orientation = LinearLayoutManager.VERTICAL }
		choose_picture_recycler_list.itemAnimator = null

		// 设置已选中布局
		choose_picture_recycler_checked.layoutManager =
			LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
		choose_picture_recycler_checked.itemAnimator = null
		choose_picture_recycler_checked.adapter = checkedAdapter

		// refreshImages calls setList only when pictureAdapter exists, so before initData builds
		// the adapter this call just fills images.
		refreshImages()
		
		// 关闭
		ThrottledClicks.bindClick(choose_picture_close, object : ThrottledClicks.ClickAction {
			override fun run() {
				finish()
			}
		})
		// 开始拼图
		ThrottledClicks.bindClick(choose_picture_start_puzzle, object : ThrottledClicks.ClickAction {
			override fun run() {
				// Only 2 to 6 images pass: with 7 selected the second toast shows and nothing
				// opens.
				if (selectedUrls.size < 2) {
					ToastUtils.showShort("请选择至少2张图片")
					return
				}
				if (selectedUrls.size > 6) {
					ToastUtils.showShort("图片不能超过6张")
					return
				}
				showLoading(R.string.draft_generating)
				// The loading dialog stays up for a fixed 1200 ms on the main thread, then the
				// screen is opened for a result under requestCode.
				GlobalScope.launch(Dispatchers.Main) {
					delay(1200)
					hideLoading()

					val intent = Intent(this@ChoosePictureTTBaseActivity, PuzzleSaveActivity::class.java)
					intent.putStringArrayListExtra("imageUriList",selectedUrls)
					startActivityForResult(intent, requestCode)
				}

			}
		})

		checkedAdapter.setDeleteListener(object: ImageDeleteAdapter.OnDeleteListener{
			override fun delete(position: Int) {
				// The strip position is mapped back to a grid item by url, which is read before
				// removeAt below; that path must still be in images or the !! throws.
				val item = images.firstOrNull { it.url == selectedUrls[position] }!!
				item.isChecked = false
				pictureAdapter!!.notifyDataSetChanged()

				selectedUrls.removeAt(position)
				checkedAdapter.setList(selectedUrls)
				choose_picture_selected_quantity.text = "${selectedUrls.size}"
			}
		})


	}

	override fun initData() {
		pictureAdapter = ImageChoiceAdapter(images, type)
		// In the 4-column grid, view type 2 spans 3 columns and every other type spans 1.
		pictureAdapter!!.setGridSpanSizeLookup { _, viewType, _ ->
			when {
				viewType == 1 -> 1
				viewType == 2 -> 3
				else -> 1
			}
		}
		pictureAdapter!!.setOnItemChildClickListener { adapter, view, position ->
			val imageItem = adapter.data[position] as ImageItem

			//第一层检测
			val bitmap = BitmapFactory.decodeFile(imageItem.url)
			if (bitmap == null){
				ToastUtils.showShort("该图片显示错误，请选择其他图片")
				return@setOnItemChildClickListener
			}else if (bitmap.height > 3000){
				ToastUtils.showShort("该图片过大，请选择其他图片")
				return@setOnItemChildClickListener
			}

			if (view.id == R.id.iv_item) {
				imageItem.isChecked = !imageItem.isChecked

				//移除or添加url
				if (imageItem.isChecked) {
					// add appends, so ticking A, then B, gives [A, B].
					selectedUrls.add(imageItem.url)
				} else {
					selectedUrls.remove(imageItem.url)
				}
				pictureAdapter!!.notifyItemChanged(position)

				checkedAdapter.setList(selectedUrls)

				// Guarded because unticking the last image leaves size 0, and scrolling to
				// position -1 is not valid.
				if (selectedUrls.size > 0) {
					choose_picture_recycler_checked
						.smoothScrollToPosition(selectedUrls.size - 1)
				}
				choose_picture_selected_quantity.text = "${selectedUrls.size}"
			}
		}
		choose_picture_recycler_list.adapter = pictureAdapter
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// The parameter shadows the field, so this.requestCode is the value used in
		// startActivityForResult.
		if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
			finish()
		}
	}

	override fun onRestart() {
		super.onRestart()
		// Re-querying on return picks up files that changed meanwhile, and selectedUrls keeps
		// earlier ticks.
		refreshImages()
	}

	@SuppressLint("CheckResult")
	fun refreshImages() {
		checkPermission(getStoragePermissions(), 2) {
			queryImages(this)
			pictureAdapter?.setList(images)
		}
	}

	@SuppressLint("Recycle")
	private fun queryImages(context: Context): List<String>? {

		images.clear()
		val result = mutableListOf<String>()
		val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
		val contentResolver: ContentResolver = context.contentResolver
		//简单写法，遍历所有图片
		val cursor = contentResolver.query(imageUri, null, null, null, null) ?: return null
		if (cursor.count <= 0) {
			cursor.close()
			return null
		}
		while (cursor.moveToNext()) {
			//获得每一个图片的路径 画廊+文件夹 列名为DATA
			val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
			//获取路径中最后一个 . 后的内容，即扩展名
			val lastPathName = path.substring(path.lastIndexOf(".") + 1, path.length)
			//转换小写
			val lpn = lastPathName.toLowerCase()
			if (lpn == "bmp" || lpn == "jpg" || lpn == "png" || lpn == "jpeg") { //过滤为bmp jpg png jpeg
				if (File(path).exists()) {
					//查看一下这个有没有创建好
					result.add(path)
				}
			}

		}
		cursor.close()
		// A path still selected from before a refresh comes back ticked.
		result.reversed().forEach {
			images.add(ImageItem(it, 1).apply { isChecked = selectedUrls.contains(url) })
		}
		return result
	}

	fun setCameraToGallery(boolean: Boolean) {
	}
}

/*
 * Shows a picked photo under a playing animation, compresses it, and sends it as Base64 with the
 * stored login token to one of five image endpoints chosen by the integer type from the intent.
 * initViews reads type and imageUri and starts the preview, and initData compresses the file; its
 * success callback builds the request map and calls the matching request method. Each request runs
 * in a main-dispatcher coroutine kept in job, stores the response in result and the saved file
 * path in savePath, then stops the animation and reveals the title bar. Unlocking then opens the
 * result screen with savePath.
 */
package com.soldero.ssjahzn.camera

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View

import com.bs.camera.fudge.R
import com.bumptech.glide.Glide
import com.pelnovia.ImageRecord
import com.soldero.base.BaseLoadingActivity
import app.di.ApiClient
import app.core.util.StatusBarHelper
import common.utils.helper.SpUtils
import app.core.util.ToastUtils
import common.utils.helper.UnlockHelper
import app.common.core.Base64Utils
import common.utils.helper.save
import common.utils.helper.toBitmap
import common.utils.helper.toFile
import common.utils.helper.toFileBytes
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener
import kotlinx.android.synthetic.main.activity_camera_picture.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.io.File
import java.net.UnknownHostException

class PictureHcTTBaseActivity : BaseLoadingActivity() {
    /**
     * Path string taken from the intent; initData turns it into a File with toFile before
     * compressing.
     */
    var imageUri: String? = null
    /**
     * Stays null until a request succeeds and its image is saved, so openResultCamera does nothing
     * before then.
     */
    var savePath: String? = null
    /**
     * Picks the endpoint in initData: 1 selfieAnime, 2 colourize, 3 imageQualityEnhance, 4
     * styleTrans with option cartoon, 5 dehaze. It defaults to 1 when the intent has no extra.
     */
    var type = 1
    /**
     * The coroutine scope is created per request and not bound to the activity, so this reference
     * is what lets onDestroy cancel an unfinished call.
     */
    var job: Job? = null
    var result: ImageRecord? = null
    val handler = Handler()
    /**
     * Stops the animation, cancels any running request and clears the handler queue.
     */
    override fun onDestroy() {
        super.onDestroy()
        iv_composition.cancelAnimation()
        job?.let {
            it.cancel()
        }
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * On a response whose log_id is not 18, decodes the Base64 image field to a bitmap, saves it,
     * keeps the path and marks composition done. A log_id of 18 closes the screen with no message.
     * An UnknownHostException shows a network toast, and any other exception shows a
     * recognition-failure toast; both paths then finish.
     */
    fun requestDehaze(map: Map<String, Any>) {
        job = CoroutineScope(Dispatchers.Main).launch {
            try {
                result = ApiClient(3).apiService.dehaze(map)
                if (result!!.log_id != 18L) {
                    savePath = Base64Utils.decode(result!!.image).toBitmap().save(this@PictureHcTTBaseActivity)
                    onCompositionFinished()
                } else {
                    finish()
                }
            } catch (e: UnknownHostException) {
                ToastUtils.showShort("请检查网络")
                finish()
            } catch (e: Exception) {
                ToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * Same flow as requestDehaze, against the selfieAnime endpoint.
     */
    fun requestSelfieAnime(map: Map<String, Any>) {
        job = CoroutineScope(Dispatchers.Main).launch {
            try {
                result = ApiClient(3).apiService.selfieAnime(map)
                if (result!!.log_id != 18L) {
                    savePath = Base64Utils.decode(result!!.image).toBitmap().save(this@PictureHcTTBaseActivity)
                    onCompositionFinished()
                } else {
                    finish()
                }
            } catch (e: UnknownHostException) {
                ToastUtils.showShort("请检查网络")
                finish()
            } catch (e: Exception) {
                ToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }

    }

    /**
     * Same flow as requestDehaze, against the colourize endpoint.
     */
    fun requestColourize(map: Map<String, Any>) {
        job = CoroutineScope(Dispatchers.Main).launch {
            try {
                result = ApiClient(3).apiService.colourize(map)
                if (result!!.log_id != 18L) {
                    savePath = Base64Utils.decode(result!!.image).toBitmap().save(this@PictureHcTTBaseActivity)
                    onCompositionFinished()
                } else {
                    finish()
                }
            } catch (e: UnknownHostException) {
                ToastUtils.showShort("请检查网络")
                finish()
            } catch (e: Exception) {
                ToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }

    }

    /**
     * Same flow as requestDehaze, against styleTrans; initData adds option cartoon to the map for
     * this one.
     */
    fun requestStyleTransfer(map: Map<String, Any>) {
        job = CoroutineScope(Dispatchers.Main).launch {
            try {
                result = ApiClient(3).apiService.styleTrans(map)
                if (result!!.log_id != 18L) {
                    savePath = Base64Utils.decode(result!!.image).toBitmap().save(this@PictureHcTTBaseActivity)
                    onCompositionFinished()
                } else {
                    finish()
                }
            } catch (e: UnknownHostException) {
                ToastUtils.showShort("请检查网络")
                finish()
            } catch (e: Exception) {
                ToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }

        }

    }

    /**
     * Types 1 to 5 all start ResultCameraTTBaseActivity with savePath as the extra. For any other
     * type no screen opens, but the activity still finishes. While savePath is null it returns
     * without finishing.
     */
    fun openResultCamera() {
        if (savePath != null) {
            if (type == 1) {
                startActivity(Intent(this, ResultCameraTTBaseActivity::class.java).putExtra("savePath", savePath))
            }

            if (type == 2) {
                startActivity(Intent(this, ResultCameraTTBaseActivity::class.java).putExtra("savePath", savePath))
            }

            if (type == 3) {
                startActivity(Intent(this, ResultCameraTTBaseActivity::class.java).putExtra("savePath", savePath))
            }

            if (type == 4 || type == 5) {
                startActivity(Intent(this, ResultCameraTTBaseActivity::class.java).putExtra("savePath", savePath))
            }
            finish()
        }
    }

    override fun initData() {
        // onError only hides loading, so the screen stays open with the animation still running.
        val compressor = Luban.compress(this, imageUri.toFile())
        compressor.putGear(Luban.CUSTOM_GEAR)
        compressor.launch(object : OnCompressListener {
            override fun onError(e: Throwable?) {
                hideLoading()
            }

            override fun onStart() {
            }

            // image is asserted with !! in the chosen branch, so a null encoding throws inside
            // this callback, outside any request's catch blocks. A type outside 1 to 5 sends
            // nothing and leaves the animation playing.
            override fun onSuccess(file: File?) {
                val image = Base64Utils.encode(file?.absolutePath.toFileBytes())
                if (type == 1) {
                    val map = LinkedHashMap<String, Any>()
                    map["image"] = image!!
                    map["access_token"] = SpUtils.getString("login_token")
                    requestSelfieAnime(map)
                }

                if (type == 2) {
                    val map = LinkedHashMap<String, Any>()
                    map["image"] = image!!
                    map["access_token"] = SpUtils.getString("login_token")
                    requestColourize(map)
                }

                if (type == 3) {
                    val map = LinkedHashMap<String, Any>()
                    map["image"] = image!!
                    map["access_token"] = SpUtils.getString("login_token")
                    requestTXWSFD(map)
                }

                if (type == 4) {
                    val map = LinkedHashMap<String, Any>()
                    map["image"] = image!!
                    // Only type 4 adds an option entry; the LinkedHashMap keeps the order image,
                    // option, access_token.
                    map["option"] = "cartoon"
                    map["access_token"] = SpUtils.getString("login_token")
                    requestStyleTransfer(map)
                }

                if (type == 5) {
                    val map = LinkedHashMap<String, Any>()
                    map["image"] = image!!
                    map["access_token"] = SpUtils.getString("login_token")
                    requestDehaze(map)
                }

            }
        })
    }

    /**
     * Same flow as requestDehaze, against imageQualityEnhance; it serves type 3.
     */
    fun requestTXWSFD(map: Map<String, Any>) {
        job = CoroutineScope(Dispatchers.Main).launch {
            try {
                result = ApiClient(3).apiService.imageQualityEnhance(map)
                if (result!!.log_id != 18L) {
                    savePath = Base64Utils.decode(result!!.image).toBitmap().save(this@PictureHcTTBaseActivity)
                    onCompositionFinished()
                } else {
                    finish()
                }

            } catch (e: UnknownHostException) {
                ToastUtils.showShort("请检查网络")
                finish()
            } catch (e: Exception) {
                ToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * Runs after savePath is set, so ly_title_top becomes visible only once a result file exists.
     */
    fun onCompositionFinished() {
        iv_composition.pauseAnimation()
        iv_composition.visibility = View.GONE
        tv_composition_tip.visibility = View.GONE
        ly_title_top.visibility = View.VISIBLE
    }


    /**
     * Glide shows the original picture while the xjsm.json animation plays during the wait;
     * onCompositionFinished later pauses and hides it.
     */
    fun loadImage(imageUi: String) {
        Glide.with(this).load(imageUi).into(iv_picture)
        iv_composition.setAnimation("xjsm.json")
        iv_composition.playAnimation()

    }

    public override fun getLayoutId(): Int {
        return R.layout.activity_camera_picture
    }

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarHelper.setTitleBar(this, ll_bg)
        // initData depends on type and imageUri read here; a missing imageUri extra also skips the
        // preview below.
        type = intent.getIntExtra("type", 1)
        imageUri = intent?.getStringExtra("imageUri")
        //加载图片
        intent?.getStringExtra("imageUri")?.let { loadImage(it) }

        // Unlocking leads to openResultCamera, which needs savePath to be set.
        UnlockHelper.bindUnlockView(ly_view_unlock_video, object : UnlockHelper.OnUnlockListener {
            override fun onUnlock() {
                openResultCamera()
            }
        })
        iv_close.setOnClickListener {
            finish()
        }

    }

}

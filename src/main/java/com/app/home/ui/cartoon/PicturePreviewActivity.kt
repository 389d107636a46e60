/*
 * Shows the image passed in the intent, compresses it, sends it Base64-encoded to VisualApiClient
 * with the chosen type, and on success replaces the image with a looping video decoded from the
 * response. initViews reads the extras and starts composeImage. The API callbacks hop to the UI
 * thread, where applyLoadingState and loadVideo run. videoFile is the shared state: loadVideo sets
 * it, onRestart uses it to resume playback, and saveToGallery uses it to save.
 */
package com.app.home.ui.cartoon

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.ext.runCallback
import app.media.model.VisualApiCallback
import app.media.model.VisualApiClient
import app.ui.dialog.LoadingDialog
import app.ui.dialog.RequestFailDialog
import app.common.core.Base64Utils
import app.core.util.MediaUtils
import app.core.util.StatusBarHelper
import app.core.util.ToastUtils
import app.core.util.ThrottledClicks
import com.bs.camera.fudge.R
import com.bumptech.glide.Glide
import com.soldero.base.BaseLoadingActivity
import com.camera.main.home.widget.VideoPlayerView
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener
import java.io.File

/**
 * 编辑合成图片预览
 */
class PicturePreviewActivity : BaseLoadingActivity() {
    /**
     * Defaults to 1 when the intent has no "type" extra, and is passed unchanged as the first
     * argument of VisualApiClient.start.
     */
    private var type = 1
    /**
     * Stays null until the API returns a result, so a null value means nothing can be saved or
     * replayed yet.
     */
    private var videoFile: File? = null
    /**
     * Created on first use by showLoadingDialog and reused on later calls.
     */
    private var progressDialog: LoadingDialog? = null
    private var imageUri: String? = null

    override fun getLayoutId(): Int {
        return R.layout.main_activity_picture_preview
    }

    override fun initData() {}

    override fun initViews(savedInstanceState: Bundle?) {
        val rl_picture_hzp_all = findViewById<RelativeLayout>(R.id.rl_picture_hzp_all)
        StatusBarHelper.setTitleBar(this, rl_picture_hzp_all)

        intent?.apply {
            // The activity qualifier is needed because inside intent.apply a bare type would
            // resolve to the Intent's own type property.
            this@PicturePreviewActivity.type = getIntExtra("type", 1)
            imageUri = getStringExtra("imageUri")
        }
        // Processing starts before the Glide load, so the original picture is visible under the
        // loading dialog while the request runs.
        composeImage()
        Glide.with(this)
            .load(imageUri)
            .into(findViewById<ImageView>(R.id.iv_picture_hzp_picture))

        // ThrottledClicks wraps the save action so that repeated taps on the save button are
        // throttled.
        ThrottledClicks.bindClick(findViewById<TextView>(R.id.tv_picture_hzp_save), object : ThrottledClicks.ClickAction {
            override fun run() {
                this@PicturePreviewActivity.runCallback {
                    saveToGallery()
                }
            }
        })
        findViewById<ImageView>(R.id.iv_picture_hzp_close).setOnClickListener {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        findViewById<VideoPlayerView>(R.id.sv_picture_hzp_video).pause()
    }

    override fun onRestart() {
        super.onRestart()
        // If no video has been produced yet, there is nothing to resume.
        if (videoFile == null) {
            return
        }
        // Sets the path again and starts playback, then reattaches the loop handler.
        findViewById<VideoPlayerView>(R.id.sv_picture_hzp_video).setVideoPath(videoFile?.absolutePath)
        findViewById<VideoPlayerView>(R.id.sv_picture_hzp_video).start()
        findViewById<VideoPlayerView>(R.id.sv_picture_hzp_video).setOnCompletionListener {
           loopPlayback(it)
        }
    }
    /** 再播放视频循环播放方法 */
    private fun loopPlaybackAgain(media: MediaPlayer) {
        // 在播放结束后重新开始
        if (!media.isLooping) {
            // Runs from the completion listener, so the first natural end restarts playback.
            // Setting isLooping afterwards makes MediaPlayer repeat by itself, so this restart
            // happens at most once per player.
            media.start() // Restart playback
            media.isLooping = true
        }
    }
    /** 视频循环播放方法 */
    private fun loopPlayback(media: MediaPlayer) {
        // 在播放结束后重新开始
        if (!media.isLooping) {
            media.start() // Restart playback
            media.isLooping = true
        }
    }

    /**
     * 显示加载对话框
     */
    private fun showLoadingDialog() {
        // When a dialog already exists it is shown again. Otherwise the also-block stores the new
        // dialog before showing it.
        progressDialog?.apply {
            show()
        } ?: LoadingDialog(this).apply {
            progressDialog = this
            show()
        }
    }

    // 合成图像
    private fun composeImage() {
        showLoadingDialog()
        // Compression runs on the file built from imageUri with Luban's custom gear; both outcomes
        // of compression are handled in the listener below.
        val compressor = Luban.compress(this, MediaUtils.newFile(imageUri))
        compressor.putGear(Luban.CUSTOM_GEAR)
        compressor.launch(object : OnCompressListener {
                override fun onStart() {}

                override fun onSuccess(file: File?) {
                    val encodedImage = Base64Utils.encode(MediaUtils.readBytes(file?.absolutePath))
                    VisualApiClient().start(type, encodedImage,"", "",  -1, "", object : VisualApiCallback {
                        override fun onSuccess(result: String?) {
                            // API results are posted to the UI thread because the code after them
                            // touches views and dialogs.
                            runOnUiThread {
                                // Passing true only dismisses the loading dialog, with no failure
                                // notice.
                                applyLoadingState(true)
                                loadVideo(result)
                            }
                        }

                        override fun error() {
                            runOnUiThread {
                                applyLoadingState(false)
                            }
                        }
                    })
                }

                override fun onError(e: Throwable?) {
                    runOnUiThread {
                        applyLoadingState(false)
                    }
                }
            })
    }

    /**
     * success false means processing failed and a notice dialog is shown; the loading dialog is
     * dismissed either way, if showing.
     */
    private fun applyLoadingState(success: Boolean) {
        // 更新加载状态
        if (!success) {
            // 合成失败，弹出提示
            RequestFailDialog(this).show()
        }
        // Guards against the dialog never having been created or already being hidden.
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

    /** 加载视频 */
    private fun loadVideo(encodedVideo: String?) {
        // The Base64 result is decoded into a temporary video file, which the activity keeps for
        // saving and replay.
        videoFile = MediaUtils.createTempVideo(Base64Utils.decode(encodedVideo))
        // The video view takes the image's place for the rest of the session.
        findViewById<ImageView>(R.id.iv_picture_hzp_picture).visibility = View.GONE
        findViewById<VideoPlayerView>(R.id.sv_picture_hzp_video).visibility = View.VISIBLE
        findViewById<VideoPlayerView>(R.id.sv_picture_hzp_video).setVideoPath(videoFile?.absolutePath)
        findViewById<VideoPlayerView>(R.id.sv_picture_hzp_video).start()
        findViewById<VideoPlayerView>(R.id.sv_picture_hzp_video).setOnCompletionListener {
            loopPlaybackAgain(it)
        }
    }

    /**
     * A successful save closes the activity. A failed save leaves it open so the user can retry,
     * and a missing video shows a message asking the user to compose again.
     */
    private fun saveToGallery() {
        if (videoFile != null) {
            // 保存图像
            if (MediaUtils.saveVideoToAlbum(this, videoFile!!.absolutePath)) {
                ToastUtils.showLong("保存完成")
                finish()
            } else {
                ToastUtils.showLong("保存失败")
            }
        } else {
            ToastUtils.showLong("图像合成失败，请重新合成")
        }
    }
}

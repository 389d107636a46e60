/*
 * Shows the picture named by the launching intent, then compresses it, Base64-encodes the bytes
 * and sends them with the intent's type to VisualApiClient. A returned Base64 video is decoded
 * into a temporary file that replaces the picture and plays in a loop. The loading dialog opened
 * before compression is closed on every outcome through the companion's setLoadingState, which
 * forwards to applyLoadingState. videoFile is the shared state: saving, onRestart playback and the
 * failure toast all depend on whether it has been set.
 */
package com.app.home.ui.cartoon

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.common.core.Base64Utils
import app.core.util.MediaUtils
import app.core.util.StatusBarHelper
import app.core.util.ToastUtils
import app.core.util.ThrottledClicks
import app.media.model.VisualApiCallback
import app.media.model.VisualApiClient
import app.ui.dialog.LoadingDialog
import app.ui.dialog.RequestFailDialog
import app.util.ext.runCallback
import com.bs.camera.fudge.R
import com.bumptech.glide.Glide
import com.soldero.base.BaseLoadingActivity
import com.camera.main.home.widget.VideoPlayerView
import java.io.File
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener

class PictureSaveActivity : BaseLoadingActivity() {

    /**
     * Defaults to 1 when the intent has no "type" extra and is passed unchanged as the first
     * argument of VisualApiClient.start.
     */
    private var type = 1
    private var imageUri: String? = null
    /**
     * Stays null until showVideo runs, so a failed or unfinished request leaves save and onRestart
     * with nothing to use.
     */
    private var videoFile: File? = null
    /**
     * Created on the first showLoading call and reused afterwards.
     */
    private var progressDialog: LoadingDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_picture_hzp_save
    }

    override fun initData() {}

    override fun initViews(savedInstanceState: Bundle?) {
        val rootLayout = findViewById<RelativeLayout>(R.id.rl_picture_hzp_all)
        StatusBarHelper.setTitleBar(this, rootLayout)

        val typeIntent = getIntent()
        if (typeIntent != null) {
            type = typeIntent.getIntExtra("type", 1)
            imageUri = typeIntent.getStringExtra("imageUri")
        }
        // The request starts from initViews, so every creation of the activity sends a new one.
        composeImage()

        Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture_hzp_picture))

        // 保存按钮
        val saveButton = findViewById<TextView>(R.id.tv_picture_hzp_save)
        ThrottledClicks.bindClick(saveButton, object : ThrottledClicks.ClickAction {
            override fun run() {
                // The outcome is decided inside saveToGallery from videoFile alone.
                this@PictureSaveActivity.runCallback { this@PictureSaveActivity.saveToGallery() }
            }
        })

        // 关闭按钮
        val closeBtn = findViewById<ImageView>(R.id.iv_picture_hzp_close)
        // Closing finishes without saving, even if a video is ready.
        closeBtn.setOnClickListener(View.OnClickListener { v -> finish() })
    }

    private fun composeImage() {
        showLoading()

        // The URI string is turned into a File by MediaUtils.newFile, and Luban compresses it with
        // its custom gear before upload.
        val compressor = Luban.compress(this, MediaUtils.newFile(imageUri))
        compressor.putGear(Luban.CUSTOM_GEAR)
        compressor.launch(object : OnCompressListener {
            override fun onSuccess(imageFile: File?) {
                // imageFile is nullable, so filePath may be null and is handed to readBytes as it
                // is.
                val filePath = imageFile?.absolutePath
                val data = MediaUtils.readBytes(filePath)
                val encodedImage = Base64Utils.encode(data)

                VisualApiClient().start(type, encodedImage, "", "", -1, "", object : VisualApiCallback {
                    override fun onSuccess(encodedVideo: String) {
                        // Views and dialogs must be touched on the main thread, so each result is
                        // posted there with runOnUiThread.
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                // True only closes the loading dialog. False also opens a
                                // RequestFailDialog first, which is how every failure path is
                                // reported.
                                setLoadingState(this@PictureSaveActivity, true)
                                loadVideoOnUi(this@PictureSaveActivity, encodedVideo)
                            }
                        })
                    }

                    // The error callback carries no detail; the user only sees the fail dialog.
                    override fun error() {
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                setLoadingState(this@PictureSaveActivity, false)
                            }
                        })
                    }
                })
            }

            // A compression failure is reported exactly like a failed API request, and no request
            // is sent.
            override fun onError(t: Throwable?) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        setLoadingState(this@PictureSaveActivity, false)
                    }
                })
            }

            // Nothing to do here because showLoading already opened the dialog before compression
            // started.
            override fun onStart() {

            }
        })
    }

    private fun saveToGallery() {

        // A null videoFile means no video has arrived yet, or the request failed.
        if (videoFile != null) {
            // On success the activity finishes; on failure it stays open so the user can retry.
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

    override fun onStop() {
        super.onStop()
        findViewById<VideoPlayerView>(R.id.sv_picture_hzp_video).pause()
    }

    override fun onRestart() {
        super.onRestart()
        // onStop paused playback, so on return the video is set up again from the saved file path.
        if (videoFile == null) return
        findViewById<VideoPlayerView>(R.id.sv_picture_hzp_video).setVideoPath(videoFile!!.absolutePath)
        findViewById<VideoPlayerView>(R.id.sv_picture_hzp_video).start()
        findViewById<VideoPlayerView>(R.id.sv_picture_hzp_video).setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer) {
                // On the first completion the video is restarted and looping is switched on; after
                // that MediaPlayer repeats it without calling this listener again.
                if (!mp.isLooping()) {
                    mp.start()
                    mp.setLooping(true)
                }
            }
        })
    }

    private fun showLoading() {
        if (progressDialog == null) {
            progressDialog = LoadingDialog(this)
            progressDialog!!.show()
        } else {
            progressDialog!!.show()
        }
    }

    /**
     * 显示视频界面
     *
     * @param encodedVideo 编码后的视频数据
     */
    private fun showVideo(encodedVideo: String) {
        // The decoded bytes are written to a temporary file whose path the player and
        // saveToGallery both use.
        videoFile = MediaUtils.createTempVideo(Base64Utils.decode(encodedVideo)) // 保存视频文件

        // The picture is hidden so the video view takes its place.
        findViewById<ImageView>(R.id.iv_picture_hzp_picture).setVisibility(View.GONE)
        findViewById<VideoPlayerView>(R.id.sv_picture_hzp_video).setVisibility(View.VISIBLE)
        findViewById<VideoPlayerView>(R.id.sv_picture_hzp_video).setVideoPath(videoFile?.absolutePath)
        findViewById<VideoPlayerView>(R.id.sv_picture_hzp_video).start()
        findViewById<VideoPlayerView>(R.id.sv_picture_hzp_video).setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mediaPlayer: MediaPlayer) {
                if (!mediaPlayer.isLooping()) {
                    mediaPlayer.start()
                    mediaPlayer.setLooping(true)
                }
            }
        })
    }

    private fun applyLoadingState(success: Boolean) {
        if (!success) {
            // The fail dialog is shown before the loading dialog is dismissed.
            RequestFailDialog(this).show()
        }
        // progressDialog is null if showLoading never ran, and dismiss is skipped when the dialog
        // is already hidden.
        progressDialog?.let { dialog -> if (dialog.isShowing) dialog.dismiss() }
    }

    companion object {
        /**
         * 关闭加载对话框；success 为 false 时先弹出 RequestFailDialog 对话框
         */
        private fun setLoadingState(activity: PictureSaveActivity, success: Boolean) {
            activity.applyLoadingState(success)
        }

        /**
         * Only forwards to showVideo, so callers must already be on the main thread, as
         * composeImage ensures.
         */
        private fun loadVideoOnUi(activity: PictureSaveActivity, body: String) {
            activity.showVideo(body)
        }
    }
}

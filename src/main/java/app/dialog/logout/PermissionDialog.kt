/*
 * Shows a prompt that explains why the camera, storage or location permission is needed, with the
 * permission chosen by type. The settings button calls the caller's OnConfirmListener and then
 * dismisses. The cancel button only dismisses. The text is set in initViews, so type must already
 * be fixed when the dialog is constructed.
 */
package app.dialog.logout

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.util.ext.setupView
import com.bs.camera.fudge.R

class PermissionDialog(mContext: Context, val type: Int) : BaseDialog(mContext) {
    /**
     * Callers subclass this. onConfirm runs once for each tap on the settings button, before the
     * dialog is dismissed.
     */
    abstract class OnConfirmListener {
        abstract fun onConfirm()
    }

    private val context: Context = mContext

    var confirmListener: OnConfirmListener? = null
        private set

    /**
     * Passing null clears the listener. After that, the settings button only dismisses.
     */
    fun setConfirmListener(listener: OnConfirmListener?) {
        confirmListener = listener
    }

    override fun getLayoutId() = R.layout.dialog_permission

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onSettingClick(view: View) {
        confirmListener?.onConfirm()
        dismiss()
    }

    override fun widthRatio(): Float = 0.8f

    override fun enterAnimator(): Nothing? = null

    override fun exitAnimator(): Nothing? = null

    override fun initViews() {
        // The constructor context must be an Activity, or this cast throws ClassCastException.
        val context = context as Activity
        context.setupView(findViewById<FrameLayout>(R.id.fy_perr), 1)
        findViewById<TextView>(R.id.bt_setting).setOnClickListener {
            onSettingClick(it)
        }

        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            onCancelClick(it)
        }
        // Any type other than 1, 2 or 3 leaves tv_permission_content with the text the layout
        // defines.
        when (type) {
            1 -> {
                findViewById<TextView>(R.id.tv_permission_content)?.apply {
                    text = "需要访问您的“相机权限”，才能拍摄图片和视频，请开启权限，方便您继续使用功能"
                }
            }
            2 -> {
                findViewById<TextView>(R.id.tv_permission_content)?.apply {
                    text = "需要访问您的“存储权限”，用于读取和写入相册内容，请开启权限"
                }
            }
            3 -> {
                findViewById<TextView>(R.id.tv_permission_content)?.apply {
                    text = "需要访问您的“定位权限”，基于您的位置信息提供打卡水印设置，请开启权限"
                }
            }
        }
    }

}

/*
 * Shows a quit confirmation whose bt_quit button calls the public OnQuitListener, if one is set,
 * and then dismisses; no other button is wired here.
 */
package app.dialog.dustbin

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import app.dialog.logout.BaseDialog
import com.bs.camera.fudge.R

/**
 * 回收站 - 退出弹窗
 */
class QuitDialog(context: Context) : BaseDialog(context) {
    /**
     * Public and nullable; it is read at click time, so it can be assigned any time before the
     * user taps quit.
     */
    var listener: OnQuitListener? = null

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {
            if (listener != null) listener!!.onQuit()
            dismiss()
        }
    }

    override fun enterAnimator(): Nothing? {
        return null
    }

    override fun exitAnimator(): Nothing? {
        return null
    }

    override fun widthRatio(): Float {
        return 0.8f
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_quit
    }

    interface OnQuitListener {
        fun onQuit()
    }
}

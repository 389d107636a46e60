/*
 * Shows a confirmation dialog that displays the given content text and lets the user confirm or
 * cancel a delete. The owner registers an OnDeleteListener before the user taps confirm. initViews
 * fills an ad container, shows the text and wires both buttons. Confirm calls the listener if one
 * is set and then dismisses. Cancel only dismisses. The dialog uses no enter or exit animations.
 */
package camera.notebook

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.dialog.logout.BaseDialog
import app.util.ext.setClickListener
import app.util.ext.setupView
import com.bs.camera.fudge.R

class NotebookDeleteDialog(context: Context, private var content: String) : BaseDialog(context) {
    interface OnDeleteListener {
        fun delete()
    }

    private var deleteListener: OnDeleteListener? = null

    /**
     * A later call replaces the earlier listener, so only one listener is ever notified.
     */
    fun setOnDeleteListener(listener: OnDeleteListener) {
        deleteListener = listener
    }

    override fun initViews() {
        // The cast throws if the host context is not an Activity, so this dialog must be built
        // from one.
        val activity = hostContext as Activity
// 在 Dialog 中显示广告
        val flAdContainer = findViewById<FrameLayout>(R.id.fl_ad_select_temperature)
        activity.setupView(flAdContainer, 1)
        findViewById<TextView>(R.id.notebook_delete_sure).setClickListener { v: TextView ->
            if (deleteListener != null) {
                deleteListener!!.delete()
            }
            dismiss()
        }
        findViewById<TextView>(R.id.tv_content).text = content
        findViewById<TextView>(R.id.notebook_delete_cancel).setClickListener { view: TextView -> dismiss() }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_notebook_delete_layout
    }

    override fun widthRatio(): Float {
        return 0.8f
    }

    override fun enterAnimator(): AnimatorSet? {
        return null
    }

    override fun exitAnimator(): AnimatorSet? {
        return null
    }
}

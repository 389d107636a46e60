/*
 * Shows a confirmation dialog through BaseDialog, asking for a width ratio of 0.8 and no enter or
 * exit animators. The confirm button calls the listener in callback and then dismisses the dialog.
 * Cancel only dismisses. Set callback before the dialog is shown. If callback is null, confirm
 * still closes the dialog.
 */
package app.dialog.dustbin

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import app.dialog.logout.BaseDialog
import com.bs.camera.fudge.R

class ConfirmDialog(context: Context) : BaseDialog(context) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_confirm_dustbin_layout
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {

        // The listener runs before dismiss, so it is called while the dialog is still open.
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {
            callback?.onConfirm()
            dismiss()
        }

        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            dismiss()
        }
    }

    override fun widthRatio(): Float {
        return 0.8f
    }

    override fun enterAnimator(): Nothing? {
        return null
    }

    override fun exitAnimator(): Nothing? {
        return null
    }

    interface ConfirmListener {
        fun onConfirm()
    }

    var callback: ConfirmListener? = null

}

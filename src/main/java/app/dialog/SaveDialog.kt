/*
 * Shows a quit/cancel confirmation: the quit button notifies the optional DismissCallback and then
 * closes the dialog, while the cancel button only closes it.
 */
package app.dialog

import android.content.Context
import android.widget.TextView
import app.dialog.logout.BaseDialog
import com.bs.camera.fudge.R

class SaveDialog(context: Context) : BaseDialog(context) {
    /**
     * Starts null, so quitting only dismisses until setListener supplies a callback.
     */
    private var listener: DismissCallback? = null

    override fun initViews() {
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {
            // The callback fires before dismiss(); with no listener set, quitting behaves like
            // cancel.
            if (listener != null) listener!!.onDismiss()
            dismiss()
        }
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener { dismiss() }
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
        return R.layout.dialog_save
    }

    /**
     * Passing null turns the quit callback off.
     */
    fun setListener(listener: DismissCallback?) {
        this.listener = listener
    }

    interface DismissCallback {
        fun onDismiss()
    }
}

/*
 * Shows a request-failure dialog whose container the host Activity's setupView extension fills,
 * passing 1. It has one button, which only dismisses.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.dialog.logout.BaseDialog
import app.util.ext.setupView
import com.bs.camera.fudge.R

class RequestFailDialog(context: Context) : BaseDialog(context) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_request_fail
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        // The host must be an Activity. Another context type makes the cast throw.
        (hostContext as Activity).setupView(findViewById<FrameLayout>(R.id.fl_container), 1)
        // The only wired button. It dismisses without notifying anyone, so callers get no result
        // from this dialog.
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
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
}

/*
 * Shows a one-button notice whose confirm button finishes the Activity it was created with and
 * then dismisses itself, which is why the constructor takes an Activity rather than any Context.
 */
package app.dialog

import android.app.Activity
import android.widget.TextView
import app.dialog.logout.BaseDialog
import com.bs.camera.fudge.R

/**
 * 保存成功后的弹窗
 */
class SaveSuccessDialog(context: Activity): BaseDialog(context) {
    private var activity = context

    override fun getLayoutId() = R.layout.dialog_save_success

    override fun enterAnimator(): Nothing? {
        return null
    }

    override fun exitAnimator(): Nothing? {
        return null
    }

    override fun widthRatio(): Float {
        return 0.8f
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_successfully_saved_sure).setOnClickListener {
            activity.finish()
            dismiss()
        }
    }
}

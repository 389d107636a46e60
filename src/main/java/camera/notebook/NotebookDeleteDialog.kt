package camera.notebook

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.dialog.logout.BaseDialog
import app.util.ext.DialogHelper
import com.bs.camera.fudge.R

/**
 * Asks to confirm deleting a notebook entry; content is shown as the dialog text.
 */
class NotebookDeleteDialog(context: Context, private var content: String) : BaseDialog(context) {
    interface AgreementPreferences {
        fun delete()
    }

    private var deleteListener: AgreementPreferences? = null

    fun setOnDeleteListener(onClickListener: AgreementPreferences) {
        deleteListener = onClickListener
    }

    override fun setupViews() {
        // Throws ClassCastException unless hostContext is an Activity.
        val activity = hostContext as Activity
// 在 Dialog 中显示广告
        val flAdContainer = findViewById<FrameLayout>(R.id.fl_ad_select_temperature)
        DialogHelper.showAd(activity, flAdContainer, 1)
        DialogHelper.setClickListener(
            findViewById<TextView>(R.id.notebook_delete_sure)
        ) { v: TextView ->
            if (deleteListener != null) {
                // The listener is optional; the dialog closes on confirm either way, after delete
                // runs.
                deleteListener!!.delete()
            }
            dismiss()
        }
        findViewById<TextView>(R.id.tv_content).text = content
        DialogHelper.setClickListener(
            findViewById<TextView>(R.id.notebook_delete_cancel)
        ) { view: TextView -> dismiss() }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_notebook_delete_layout
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun createEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun createExitAnimator(): AnimatorSet? {
        return null
    }
}

/*
 * Shows a confirm-or-cancel dialog for deleting a note at 0.8 width with no enter or exit
 * animation. Confirming calls the registered OnDeleteListener and then dismisses, while cancelling
 * only dismisses.
 */
package app.ui.notebook.notes

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.dialog.logout.BaseDialog
import app.util.ext.setClickListener
import app.util.ext.setupView
import com.bs.camera.fudge.R

class DeleteNoteDialog(
    context: Context,
) : BaseDialog(context) {

    /**
     * Stays null until setOnDeleteListener is called, in which case confirming just closes the
     * dialog.
     */
    private var deleteListener: OnDeleteListener? = null

    fun setOnDeleteListener(listener: OnDeleteListener) {
        deleteListener = listener
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_notebook_delete
    }


    /**
     * hostContext must be an Activity, or this cast throws ClassCastException.
     */
    override fun initViews() {
        (hostContext as Activity).setupView(
            findViewById<FrameLayout>(R.id.fl_container),
            1
        )


        findViewById<TextView>(R.id.notebook_delete_sure).setClickListener {
            // The listener runs before dismiss, so its work finishes while the dialog is still
            // showing.
            deleteListener?.delete()
            dismiss()
        }

        findViewById<TextView>(R.id.notebook_delete_cancel).setClickListener {
            dismiss()
        }
    }

    override fun widthRatio(): Float {
        return 0.8f
    }

    /**
     * Returning null here and in exitAnimator supplies no animator set for showing or hiding.
     */
    override fun enterAnimator(): AnimatorSet? {
        return null
    }

    override fun exitAnimator(): AnimatorSet? {
        return null
    }



    interface OnDeleteListener {
        fun delete()
    }
}

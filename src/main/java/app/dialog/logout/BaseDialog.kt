package app.dialog.logout

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window

/**
 * Base of the app's centred dialogs: layout from [getLayoutId], width [widthRatio] of the screen,
 * views wired in [initViews]. [hostContext] is the context the dialog was made with (the Activity).
 */
abstract class BaseDialog(val hostContext: Context) : Dialog(hostContext) {

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    open fun widthRatio(): Float = 0.8f

    open fun enterAnimator(): AnimatorSet? = null

    open fun exitAnimator(): AnimatorSet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * widthRatio()).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        initViews()
    }

    override fun show() {
        super.show()
        enterAnimator()?.start()
    }

    override fun dismiss() {
        val exit = exitAnimator() ?: return super.dismiss()
        exit.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super@BaseDialog.dismiss()
            }
        })
        exit.start()
    }
}

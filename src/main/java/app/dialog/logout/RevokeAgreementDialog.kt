/*
 * Asks the user to confirm revoking consent to the privacy policy and user agreement. The body
 * text warns that all current information will be cleared and the app will exit. Confirming calls
 * the registered ConfirmListener and then dismisses. Cancelling only dismisses. The dialog clears
 * no data itself; any such work happens only in the listener.
 */
package app.dialog.logout

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.util.ext.setClickListener
import app.util.ext.setupView
import com.bs.camera.fudge.R
import com.blankj.utilcode.util.SpanUtils

class RevokeAgreementDialog(mContext: Context) : BaseDialog(mContext) {

    fun interface ConfirmListener {
        fun onConfirm()
    }

    private val context: Context = mContext


    /**
     * This can be set only through setConfirmListener. If it is never set, confirm just closes the
     * dialog.
     */
    var confirmListener: ConfirmListener? = null
        private set

    /**
     * This takes a non-null listener, so it can replace an earlier one but cannot clear it.
     */
    fun setConfirmListener(listener: ConfirmListener) {
        confirmListener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_revoke_agreement

    override fun initViews() {
        // The constructor context must be an Activity, or the cast throws.
        val context = context as Activity
        context.setupView(
            findViewById<FrameLayout>(R.id.fl_container),
            1
        )

        findViewById<TextView>(R.id.tv_sure).setClickListener {
            // The callback runs before dismiss, so any work it starts begins while the dialog is
            // still showing.
            confirmListener?.onConfirm()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_cancel).setClickListener {
            dismiss()
        }

        // SpanUtils, bound to the TextView, joins the fixed fragments with the app name inserted
        // three times. create() then writes the result into tv_content. Without create(), the view
        // keeps its layout text.
        val spanBuilder = SpanUtils.with(findViewById<TextView>(R.id.tv_content))
        spanBuilder.append(
            "撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对"
        )
        spanBuilder.append(getContext().getString(com.umeng.umzid.R.string.app_name))
        spanBuilder.append(
            "隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为"
        )
        spanBuilder.append(getContext().getString(com.umeng.umzid.R.string.app_name))
        spanBuilder.append(
            "服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供"
        )
        spanBuilder.append(getContext().getString(com.umeng.umzid.R.string.app_name))
        spanBuilder.append("的服务。确定撤销?")
        spanBuilder.create()
    }

    override fun widthRatio(): Float = 0.8f

    override fun enterAnimator(): AnimatorSet? = null

    override fun exitAnimator(): AnimatorSet? = null
}

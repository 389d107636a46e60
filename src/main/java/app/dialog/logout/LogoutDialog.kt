/*
 * Builds an account-cancellation confirmation dialog whose title, button label and highlighted
 * message depend on type. The confirm button calls the optional listener and then dismisses, and
 * the cancel button only dismisses. The listener is read when the button is tapped, so it can be
 * set at any point before that tap.
 */
package app.dialog.logout

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.text.Html
import android.widget.FrameLayout
import android.widget.TextView
import app.util.ext.setClickListener
import app.util.ext.setupView
import com.bs.camera.fudge.R

class LogoutDialog(val mContext: Context, var type: Int) : BaseDialog(mContext) {

    fun interface ConfirmListener {
        fun onConfirm()
    }

    var confirmListener: ConfirmListener? = null
        private set

    fun setConfirmListener(listener: ConfirmListener) {
        confirmListener = listener
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_logout
    }

    override fun initViews() {
        (mContext as Activity).setupView(findViewById<FrameLayout>(R.id.fl_container), 1)
        // Only type 1 selects the final-confirmation wording; every other value, including 0,
        // falls through to the warning wording.
        if (type == 1) {
            findViewById<TextView>(R.id.tv_sure).text = "确定"
            findViewById<TextView>(R.id.tv_title).text = "确认注销"
            // Html.fromHtml turns the font tag into styled text, so only the phrase inside it is
            // drawn in that color.
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml("我们将<font color=" + "\"" + "#FF3E3E" + "\"" + ">" + "彻底删除你的相关信息</font>，一旦删除将不可恢复，请确认是否注销")
        } else {
            findViewById<TextView>(R.id.tv_sure).text = "注销"
            findViewById<TextView>(R.id.tv_title).text = "注销提示"
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml("注销账号是<font color=" + "\"" + "#FF3E3E" + "\"" + ">" + "不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理")
        }
        findViewById<TextView>(R.id.tv_sure).setClickListener {
            // If no listener was set, tapping confirm just closes the dialog.
            confirmListener?.onConfirm()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setClickListener {
            dismiss()
        }
    }

    override fun widthRatio(): Float {
        return 0.8f
    }

    /**
     * Both animators return null, so this dialog supplies no custom enter or exit animation.
     */
    override fun enterAnimator(): AnimatorSet? {
        return null
    }

    override fun exitAnimator(): AnimatorSet? {
        return null
    }
}

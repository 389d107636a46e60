/*
 * Shows a modal agreement prompt whose body text links to the privacy and user-agreement pages,
 * and reports the user's choice through Listener. show builds the dialog for an activity, attaches
 * the listener and owner activity, then displays it; onCreate inflates the layout and calls
 * initAgreementText to build the linked text and wire both buttons. Outside taps are ignored and
 * back finishes the owner activity, so within this class only the agree button dismisses the
 * dialog.
 */
package app.privacy.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import app.ui.launch.ActivityLauncher
import com.airbnb.lottie.LottieAnimationView
import com.bs.camera.fudge.R
import com.blankj.utilcode.util.SpanUtils

class AgreementDialog(context: Context) : Dialog(context) {

    var listener: Listener? = null

    object AgreementLinks {
        fun openUserAgreement(context: Context) {
            ActivityLauncher.openAgreement(context, "user_agreement", "用户协议", 1)
        }

        fun openPrivacyAgreement(context: Context) {
            ActivityLauncher.openAgreement(context, "privacy_agreement", "隐私协议", 1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_agreement_layout)
        setCanceledOnTouchOutside(false)
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        initAgreementText()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back closes the owning activity; every key is consumed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
        }
        return true
    }

    fun initAgreementText() {
        val tvAgreement = findViewById<TextView>(R.id.tv_agreement)!!
        // Hides the tap highlight that a ClickableSpan would otherwise draw over the link text.
        tvAgreement.highlightColor = Color.TRANSPARENT
        findViewById<TextView>(R.id.tv_agreement_title).text = "欢迎使用" + context.getString(R.string.app_name)

        val builder = SpanUtils.with(tvAgreement)
        builder.append("根据《常见类型移动互联网应用程序必要个人信息范围规定》，"
                + context.getString(R.string.app_name) + "为拍摄美化类APP，基本功能服务为“拍摄、美颜、滤镜”。")
        builder.append("\n\n在您使用我们产品前，请仔细阅读")
        builder.append("《隐私政策》")
        // SpanUtils applies colour and click settings to the most recently appended segment, so
        // these calls style only the bracketed title just appended.
        builder.setForegroundColor(Color.parseColor("#1277FF"))
        builder.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AgreementLinks.openPrivacyAgreement(context)
            }

            override fun updateDrawState(ds: TextPaint) {
                // The colour set after super replaces the span's default link colour when drawn.
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#298EE7")
                ds.isUnderlineText = true

            }
        })
        builder.append("和")
        builder.append("《用户服务协议》")
        builder.setForegroundColor(Color.parseColor("#1277FF"))
        builder.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AgreementLinks.openUserAgreement(context)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#298EE7")
                ds.isUnderlineText = true
            }
        })
        builder.append("全部条款。您同意隐私政策仅代表您已了解应用提供的功能。无须个人信息，即可使用基本功能服务。")

        // Applies the built spans to tvAgreement; nothing above is visible until this runs.
        builder.create()

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { onCancelClick(it) }
        findViewById<LottieAnimationView>(R.id.tv_agree).setOnClickListener { onAgreeClick(it) }
    }

    private fun onAgreeClick(view: View) {
        // The listener is dereferenced with !!, so it must be set before either button is tapped;
        // the dialog closes only after onAgree returns.
        listener!!.onAgree()
        dismiss()
    }

    private fun onCancelClick(view: View) {
        // Cancel only notifies the listener and leaves the dialog open.
        listener!!.onCancel()
    }

    interface Listener {
        fun onCancel()
        fun onAgree()
    }

    companion object {
        fun show(activity: Activity?, listener: Listener?) {
            // A null activity yields null here, so nothing is shown and no listener is attached.
            activity?.let { AgreementDialog(it) }
                    ?.apply {
                        this.listener = listener
                        // Recording the owner activity lets the back key finish it.
                        ownerActivity = activity!!
                    }?.show()
        }

    }


}

/*
 * Collects a feedback or report message plus an 11-digit phone number, lets the user pick a
 * category from a radio group, and submits a FeedbackRequest through FeedbackViewModel. The view
 * model's feedbackLiveData result is shown as a toast and closes the screen. initViews reads a
 * night flag from SpUtils and an intent extra that can preselect the report category. The
 * feedbackType field is shared state: that extra and onTypeChecked write it, and onCommitClick
 * reads it. A separate action opens a reused dialog whose entry copies a fixed text to the
 * clipboard.
 */
package com.camera.main.setting

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelnovia.FeedbackRequest
import com.bs.camera.fudge.R
import com.gyf.immersionbar.ImmersionBar
import com.camera.model.FeedbackViewModel
import com.soldero.base.BaseVmActivity
import app.core.util.AppUtils
import app.core.util.DeviceIdUtils
import app.core.util.SpUtils
import app.core.util.StatusBarHelper
import app.core.util.ToastUtils
import app.util.ext.isValidPhone
import lib.ui.helper.CompoundButtonHelper
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Screen setup happens in initViews, the result observer is registered in observeData, and the
 * three click handlers drive submission, back navigation and the contact dialog.
 */
class FeedbackActivity : BaseVmActivity<FeedbackViewModel>() {

    /**
     * Cached from SpUtils in initViews and read by isNightMode and onTypeChecked; it stays false
     * until initViews runs.
     */
    private var isNight = false

    /**
     * Category code sent with the request: 1 for rb_jy, 2 for rb_ts, 3 for rb_gz, 99 for rb_qt. It
     * stays 1 unless the intent extra or a group change sets it.
     */
    private var feedbackType = 1
    /**
     * Created on the first showFeedbackDialog call and kept for reuse. The dismiss handler uses
     * !!, which holds because that handler is only attached inside showFeedbackDialog after the
     * dialog exists.
     */
    private var dialog: Dialog? = null;

    override fun getLayoutId(): Int = R.layout.activity_feedback

    /**
     * Koin supplies the view model scoped to this activity.
     */
    override fun createViewModel(): FeedbackViewModel =
        getViewModel<FeedbackViewModel>()

    override fun setupStatusBarLight() {
        // Dark status-bar icons on a light bar, with a white navigation bar.
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val rlTitle = findViewById<ConstraintLayout>(R.id.rl_feedback_top)
        StatusBarHelper.setTitleBar(this,rlTitle)
        StatusBarHelper.setLightStatusBar(this, true)
        // A missing key reads as false, so the default is day mode.
        isNight = SpUtils.getInstance().getBoolean("isNight", false)
        if (isNight){
            CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.colorPrimary))
        }else{
            CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.colorPrimary))
        }
        intent?.apply {
            // An absent extra reads as 0. Only the value 11 switches to the report title and
            // category; any other value keeps the feedback title.
            val reportType = getIntExtra("jubao_type", 0)
            if (reportType == 11){
                findViewById<TextView>(R.id.tv_title).text = "投诉举报"
                // The group listener is attached further down, so checking rb_ts here does not run
                // onTypeChecked: the report type is set here as well.
                findViewById<RadioButton>(R.id.rb_ts).isChecked = true
                feedbackType = 2
                if (isNightMode()){
                    CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.colorPrimary))
                }else{
                    CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.colorPrimary))
                }
                CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.colorPrimary))
                CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_gz), resources.getColor(R.color.colorPrimary))
                CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_qt), resources.getColor(R.color.colorPrimary))
            }else{
                findViewById<TextView>(R.id.tv_title).text = "意见反馈"
            }

        }
        // The back icon closes the screen without submitting anything.
        findViewById<ImageView>(R.id.iv_feedback_back).setOnClickListener(this::onBackClick)
        findViewById<EditText?>(R.id.et_idea)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // This watcher only warns and does not cut the text. Because it checks the length
                // after every change, going from 201 to 200 characters by deleting one shows the
                // toast again.
                if (findViewById<EditText?>(R.id.et_idea)?.text?.length!!>=200){
                    ToastUtils.showShort("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        findViewById<EditText?>(R.id.et_phone)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        // Each later selection goes to onTypeChecked, which updates feedbackType and the button
        // tints.
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener(this::onTypeChecked)
        findViewById<TextView>(R.id.tv_commit).setOnClickListener(this::onCommitClick)
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener(this::onContactServiceClick)
    }

    /**
     * Returns the flag cached in initViews, not a fresh preference read.
     */
    fun isNightMode(): Boolean {
        return isNight
    }

    override fun observeData() {
        // The observer is tied to this activity's lifecycle. Every emitted message is toasted and
        // then closes the screen, whatever the message says.
        viewModel.feedbackLiveData.observe(this) { message -> onSubmitResult(message) }
    }

    private fun onSubmitResult(message: String) {
        ToastUtils.showShort(message)
        finish()
    }

    /**
     * All setup is done in initViews and observeData, so nothing happens here.
     */
    override fun initData() {}

    private fun onCommitClick(v: View?) {
        // Both checks must pass before anything else runs. The text must be exactly 11 characters
        // and pass isValidPhone, otherwise only the "wrong number" toast is shown and nothing is
        // sent.
        if (findViewById<EditText>(R.id.et_phone).text.toString().length==11 && isValidPhone(findViewById<EditText>(R.id.et_phone).text.toString())){
            // trim with it <= ' ' strips spaces and control characters from both ends. For
            // example, content of "   " trims to "" and is rejected with a toast before any
            // request is built.
            if (SpUtils.isBlank(findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }) || SpUtils.isBlank(findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' })){
                ToastUtils.showShort("反馈内容或者联系人不能为空")

                return
            }
            if (findViewById<EditText>(R.id.et_phone).text.toString().length==11){
                // Values are read from the fields again at build time, so the trimmed text is what
                // gets sent.
                val feedback = FeedbackRequest().apply {
                    appSource = "rtxj"
                    appVersion = AppUtils.getVersionName()
                    deviceId = DeviceIdUtils.getUdid()
                    content = findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
                    contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
                    // Inside apply a bare feedbackType would refer to the request's own property,
                    // so the label is needed to read the activity's selected category.
                    feedbackType = this@FeedbackActivity.feedbackType
                }
                // The reply does not come back here; it arrives later through feedbackLiveData and
                // is handled by onSubmitResult.
                viewModel.submitFeedback(feedback)
            }else{
                ToastUtils.showShort("反馈内容或者联系人不能为空")
            }
        }else{
            // Shown for any text that is not 11 characters long or that fails isValidPhone, for
            // example a 10-digit entry.
            ToastUtils.showShort("请输入正确的手机号码")
        }
    }

    private fun onBackClick(v: View?) {
        finish()
    }

    /**
     * Maps the checked button id to a category code. Ids outside the four buttons leave
     * feedbackType unchanged and change no tints.
     */
    private fun onTypeChecked(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rb_jy -> {
                feedbackType = 1
                if (isNight){
                    CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.colorPrimary))
                }else{
                    CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.colorPrimary))
                }
                CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.colorPrimary))
                CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_gz), resources.getColor(R.color.colorPrimary))
                CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_qt), resources.getColor(R.color.colorPrimary))
            }
            R.id.rb_ts -> {
                feedbackType = 2
                if (isNight){
                    CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.colorPrimary))
                }else{
                    CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.colorPrimary))
                }
                CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.colorPrimary))
                CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_gz), resources.getColor(R.color.colorPrimary))
                CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_qt), resources.getColor(R.color.colorPrimary))
            }
            R.id.rb_gz -> {
                feedbackType = 3
                if (isNight){
                    CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_gz), resources.getColor(R.color.colorPrimary))
                }else{
                    CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_gz), resources.getColor(R.color.colorPrimary))
                }
                CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.colorPrimary))
                CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.colorPrimary))
                CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_qt), resources.getColor(R.color.colorPrimary))
            }
            R.id.rb_qt -> {
                // The last choice uses code 99 rather than continuing the 1 to 3 sequence.
                feedbackType = 99
                if (isNight){
                    CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_qt), resources.getColor(R.color.colorPrimary))
                }else{
                    CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_qt), resources.getColor(R.color.colorPrimary))
                }
                CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.colorPrimary))
                CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.colorPrimary))
                CompoundButtonHelper.setButtonTint(findViewById<RadioButton>(R.id.rb_gz), resources.getColor(R.color.colorPrimary))
            }
        }
    }

    /**
     * Attached by method reference in initViews, so its non-null View parameter matches the click
     * listener it is used for.
     */
    fun onContactServiceClick(v: View) {
        showFeedbackDialog()
    }

    fun showFeedbackDialog() {
        // The Dialog object is built only once with the custom style; later calls reuse it.
        if (null == dialog) { // Create custom dialog object
            dialog = Dialog(this, R.style.custom_receive_alert_dialog)
        }
        // Setting the content view again on each call inflates fresh views, so the two listeners
        // below are attached again to the new views every time.
        dialog!!.setContentView(R.layout.connect_service_dialog)
        dialog!!.findViewById<View>(R.id.btn_yes).setOnClickListener(this::onDialogDismissClick)
        dialog!!.findViewById<View>(R.id.tv_worker).setOnClickListener(this::onCopyQqClick)
        // A tap outside the dialog closes it, just like the yes button.
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }

    private fun onDialogDismissClick(v: View?) {
        // Dismissing only hides the dialog; the instance is kept so showFeedbackDialog can show it
        // again.
        dialog!!.dismiss()
    }
    private fun onCopyQqClick(v: View?) {
        // The system clipboard service is cast to ClipboardManager before a plain-text clip is
        // placed on it.
        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        //1、获取剪贴板管理器
        //2、创建ClipData对象
        //ClipData对象是剪贴板内容的抽象表示，并且里面可以有多个ClipData.Item对象
        val clipData = ClipData.newPlainText("Label", "123456789")//创建普通字符型ClipData
        // 将ClipData内容放到系统剪贴板里。
        clipboardManager.setPrimaryClip(clipData)
        // The application context is used for the toast, so it does not depend on the dialog or
        // the activity window.
        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
    }

}

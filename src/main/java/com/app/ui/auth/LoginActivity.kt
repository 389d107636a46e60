/*
 * Runs a phone-number and SMS-code login screen. The get-code button asks the view model to send a
 * code and starts a main-thread Handler countdown that blocks resending until it ends. The submit
 * button checks consent and input, then either logs in with the stored token or first fetches a
 * token through requestToken, which logs in once the token is saved. observeData handles the
 * outcome: success saves the token and login state and closes the screen, while a token-expiry
 * error starts the fetch-then-submit path again. The activity registers with EventBus in initViews
 * and unregisters in onDestroy.
 */
package com.app.ui.auth

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.pelnovia.TaggedData
import com.bs.camera.fudge.R
import com.blankj.utilcode.util.SpanUtils
import com.soldero.base.BaseVmActivity

import app.util.ext.isValidPhone
import app.di.ApiClient
import app.ui.launch.ActivityLauncher
import app.core.util.ThrottledClicks
import app.core.util.DeviceIdUtils
import app.core.util.MmkvUtils
import app.core.util.isNetworkAvailable
import app.core.util.StatusBarHelper
import app.core.util.ToastUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.getViewModel
import com.soldero.ssjahzn.auth.AuthViewModel

/**
 * The view model is created through createViewModel and used for getSMS, login and the two
 * observed LiveData streams.
 */
class LoginActivity : BaseVmActivity<AuthViewModel>() {
    override fun getLayoutId() = R.layout.activity_login

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in initViews, so this instance stops receiving events once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        // Drops the pending countdown ticks, which would otherwise keep updating this screen.
        handler.removeCallbacksAndMessages(null)
    }

    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        var rlTop: RelativeLayout = findViewById(R.id.rl_top)
        StatusBarHelper.setTitleBar(this, rlTop)
        StatusBarHelper.setLightStatusBar(this)

        EventBus.getDefault().register(this);
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // The selected state of this icon is the only record of consent; it starts cleared and
        // checkAgreement reads it.
        findViewById<ImageView>(R.id.iv_select_agree).isSelected = false
        // 协议文本点击
        val builder = SpanUtils.with(findViewById<TextView>(R.id.tv_agreement))
        // SpanUtils applies each setForegroundColor and setClickSpan call to the segment appended
        // just before it, so only the bracketed titles become coloured links.
        builder.append("登录即表示同意")
        builder.append("《用户协议》")
        builder.setForegroundColor(Color.parseColor("#4C47FF"))
        builder.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                ActivityLauncher.openAgreement(this@LoginActivity, "user_agreement", "用户协议", 0)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Paints the clickable text in R.color.text_link and removes the default link
                // underline.
                ds.color = (resources.getColor(R.color.text_link))
                ds.isUnderlineText = false
            }
        })
        builder.append("和")
        builder.append("《隐私政策》")
        builder.setForegroundColor(Color.parseColor("#4C47FF"))
        builder.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                ActivityLauncher.openAgreement(this@LoginActivity, "privacy_agreement", "隐私协议", 0)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = (resources.getColor(R.color.text_link))
                ds.isUnderlineText = false
            }
        })

        // Builds the spanned text and sets it on tv_agreement.
        builder.create()
        findViewById<ImageView>(R.id.iv_select_agree).setOnClickListener {
            findViewById<ImageView>(R.id.iv_select_agree).isSelected = !findViewById<ImageView>(R.id.iv_select_agree).isSelected
        }

        ThrottledClicks.bindClick(findViewById<TextView>(R.id.tv_get_sms), object : ThrottledClicks.ClickAction {
            override fun run() {
                if(!isNetworkAvailable()){
                    ToastUtils.showShort("网络请求错误，请检查网络状态")
                    return
                }
                // Uses the same phone rule as the submit button: exactly 11 characters that also
                // pass isValidPhone.
                if(findViewById<EditText>(R.id.et_phone).text.toString().length==11&&isValidPhone(findViewById<EditText>(R.id.et_phone).text.toString())){
                    // While a countdown runs, canResend is false and the tap is ignored without a
                    // message.
                    if (!canResend) return
                    val paramsSend = mutableMapOf<String, Any>()
                    paramsSend["reqAppSource"] = "rtxj"
                    paramsSend["deviceId"] = DeviceIdUtils.getUdid()
                    viewModel.getSMS(paramsSend, findViewById<EditText>(R.id.et_phone).text.toString() , "login")
                    // The first tick is handled at once and pre-decrements, so the button first
                    // reads 59s; the tick that brings the count to 0 ends the countdown, which
                    // lasts about 59 seconds in all.
                    secondsLeft=60
                    ToastUtils.showShort("短信发送成功")
                    // The success toast and the countdown do not wait for any result from getSMS.
                    handler.sendEmptyMessage(RESEND_MESSAGE_ID)
                    findViewById<EditText>(R.id.et_sms).requestFocus()
                }else{
                    ToastUtils.showShort("请输入正确的手机号码")
                }
            }
        })

        ThrottledClicks.bindClick(findViewById<TextView>(R.id.tv_btn), object : ThrottledClicks.ClickAction {
            override fun run() {
                // The checks run in this order: consent, phone, code length, then network. The
                // first one that fails shows its toast and stops the submit.
                if(!checkAgreement()){
                    return
                }
                if(findViewById<EditText>(R.id.et_phone).text.toString().length!=11||!isValidPhone(findViewById<EditText>(R.id.et_phone).text.toString())){
                    ToastUtils.showShort("请输入正确的手机号码")
                    return
                }
                if(findViewById<EditText>(R.id.et_sms).text.toString().length!=4){
                    ToastUtils.showShort("请输入正确的验证码")
                    return
                }
                if(!isNetworkAvailable()){
                    ToastUtils.showShort("网络请求错误，请检查网络状态")
                    return
                }
                // With no stored token, a token is fetched first and requestToken submits the
                // login after saving it.
                if(MmkvUtils.getString("login_token").isNullOrEmpty()){
                    requestToken()
                }else{
                    requestLoginSubmit()
                }
            }
        })
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSubmitButton()
            }
            override fun afterTextChanged(s: android.text.Editable?) {
            }
        })
        findViewById<EditText>(R.id.et_sms).addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSubmitButton()
            }
            override fun afterTextChanged(s: android.text.Editable?) {
            }
        })
    }

    /**
     * Shows the consent toast when the box is unchecked and returns the checked state.
     */
    fun checkAgreement(): Boolean {
        if (!findViewById<ImageView>(R.id.iv_select_agree).isSelected) {
            ToastUtils.showShort("登录需要同意用户协议")
        }
        return findViewById<ImageView>(R.id.iv_select_agree).isSelected
    }

    /**
     * deviceId and reqimei both get the same getUdid value. The token is added only when a
     * non-empty one is stored.
     */
    private fun requestLoginSubmit() {
        val params = mutableMapOf<String, Any>()

        params["deviceId"] = DeviceIdUtils.getUdid()
        params["reqAppSource"] = "rtxj"
        params["reqimei"] = DeviceIdUtils.getUdid()
        if (!MmkvUtils.getString("login_token").isNullOrEmpty()) {
            params["token"] = MmkvUtils.getString("login_token")!!
        }

        viewModel.login(
            params,
            findViewById<EditText>(R.id.et_phone).text.toString(),
            findViewById<EditText>(R.id.et_sms).text.toString()
        )

    }

    private fun updateSubmitButton() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val sms = findViewById<EditText>(R.id.et_sms).text.toString().trim()
        // Enables the button only for an 11-character phone that passes isValidPhone plus a
        // 4-character code, both trimmed here, e.g. a 3-character code keeps it disabled.
        val isPhoneValid = phone.length == 11 && isValidPhone(phone)
        val isSmsValid = sms.length == 4
        findViewById<TextView>(R.id.tv_btn).isEnabled = isPhoneValid && isSmsValid
    }

    /**
     * Called both when no token is stored and when a login fails with a token-expiry message; in
     * the second case the old token is still sent with the request.
     */
    private fun requestToken() {
        val params = mutableMapOf<String, Any>()
        params["appSource"] = "rtxj"
        params["reqimei"] = DeviceIdUtils.getUdid()
        if (!MmkvUtils.getString("login_token").isNullOrEmpty()) {
            params["token"] = MmkvUtils.getString("login_token")!!
        }
        // The network call runs on the IO dispatcher. The toasts and requestLoginSubmit switch
        // back to Main because they touch views and the view model.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val resp = ApiClient(1).apiService
                    .touristsRegisterOrGetInfo(params, DeviceIdUtils.getUdid())
                // On any other code, null data or an exception, nothing is stored and the login is
                // not submitted; the user is told the request failed.
                if (resp.code == 200 && resp.data != null) {
                    MmkvUtils.put("login_token", resp.data!!.token)
                    withContext(Dispatchers.Main) { requestLoginSubmit() }
                } else {
                    withContext(Dispatchers.Main) { ToastUtils.showShort("网络请求错误，请检查网络状态") }
                }
            } catch (ex: Exception) {
                withContext(Dispatchers.Main) { ToastUtils.showShort("网络请求错误，请检查网络状态") }
            }
        }
    }

    /**
     * Shared by the get-code click handler and the Handler. Both run on the main thread, so they
     * do not overlap.
     */
    var secondsLeft = 60
    var canResend = true

    val RESEND_MESSAGE_ID = 1
    // Counts the SMS resend delay down once per second
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == RESEND_MESSAGE_ID) {
                // The count is decremented before the comparison. For example, 2 becomes 1 and
                // another tick is scheduled, while 1 becomes 0 and re-enables resending.
                if(--secondsLeft>0){
                    canResend = false
                    sendEmptyMessageDelayed(RESEND_MESSAGE_ID, 1000L)
                    findViewById<TextView>(R.id.tv_get_sms).text = "重新获取（${secondsLeft}s）"
                    findViewById<TextView>(R.id.tv_get_sms).setTextColor(Color.parseColor("#999999"))
                }else{
                    canResend=true
                    // Clears any queued tick so the countdown stops exactly at zero.
                    removeCallbacksAndMessages(null)
                    findViewById<TextView>(R.id.tv_get_sms).text = "重新获取"
                    findViewById<TextView>(R.id.tv_get_sms).setTextColor(Color.parseColor("#4C47FF"))
                }
            }
        }
    }

    override fun observeData() {
        viewModel.loginResult.observe(this, Observer { data ->
            data?.let {
                // The token returned by the login replaces the one saved by requestToken. is_login
                // and the trimmed phone are saved next to it.
                MmkvUtils.put("login_token", data.token)
                MmkvUtils.put("is_login", true)
                MmkvUtils.put("login_phone", findViewById<EditText>(R.id.et_phone).text.toString().trim())
                // Notifies other EventBus subscribers, sets result code 200 for the caller, and
                // closes the screen.
                EventBus.getDefault().post(TaggedData("isLogin"))
                setResult(200)
                finish()
            }
        })
        viewModel.errorMessage.observe(this, Observer { data ->
            if (!data.isNullOrEmpty() && data.contains("token过期")) {
                requestToken()
                return@Observer
            }
            // Any other non-empty error is shown as a toast as it is.
            if (!data.isNullOrEmpty()) ToastUtils.showShort(data)
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TaggedData) {}

    override fun createViewModel(): AuthViewModel {
        // Resolves the AuthViewModel through Koin.
        return getViewModel<AuthViewModel>()
    }
}

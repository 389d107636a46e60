/*
 * Runs the settings screen: it shows the app version and login state, and opens the agreement,
 * about, feedback and update-check pages. It also offers logout, account deletion and agreement
 * revocation. initViews wires every view, and most actions run inside runCallback. Login state
 * comes from the MMKV keys "is_login", "login_token" and "login_phone". The logout button,
 * exitRunnable and updateLoginState all read or write these keys. Account deletion takes two
 * dialogs, and agreement revocation takes one. Each path ends by posting exitRunnable on handler
 * after 3000 ms. The update check runs a coroutine in lifecycleScope that fetches a config entry
 * and parses it as JSON.
 */
package com.camera.main.setting

import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import com.pelnovia.ChannelConfig
import com.pelnovia.VersionInfo
import com.bs.camera.fudge.R
import com.google.gson.Gson
import com.soldero.base.BaseLoadingActivity
import com.app.ui.auth.LoginActivity
import app.prefs.AgreementPreferences
import app.util.ext.isLoggedIn
import app.util.ext.maskPhoneNumber
import app.util.ext.runCallback
import app.util.ext.setupView
import app.core.util.ActivityStackManager
import app.core.util.AppUtils
import app.core.util.ChannelUtils
import app.core.util.LogoutHelper
import app.core.util.MmkvUtils
import app.core.util.SpUtils
import app.core.util.StatusBarHelper
import app.core.util.ToastUtils
import app.core.util.VersionComparator
import app.core.util.ThrottledClicks
import app.dialog.logout.UpdateDialog
import app.dialog.logout.RevokeAgreementDialog
import app.dialog.logout.LogoutDialog
import app.di.ApiClient
import app.ui.launch.ActivityLauncher
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class SettingsActivity : BaseLoadingActivity() {

    /**
     * The dialogs are created on first use and then reused. Their confirm listener is set again on
     * every click.
     */
    private var deleteDialog: LogoutDialog? = null
    private var cancelDialog: LogoutDialog? = null
    private var revokeDialog: RevokeAgreementDialog? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * exitRunnable is posted on this handler, and only here, by both the revoke and delete
     * confirmations.
     */
    var handler = Handler(Looper.getMainLooper())

    // Clears login and agreement state, then closes all activities.
    private val exitRunnable = Runnable {
        // If the user confirms more than once within 3 s, several exitRunnable posts are queued.
        // The first one to run removes the rest, so the clearing and finishAll happen once.
        handler.removeCallbacksAndMessages(null)

        MmkvUtils.put("permission", 0L)
        AgreementPreferences.setAgreed(false)
        SpUtils.getInstance().putBoolean("push", false)
        LogoutHelper().logout()
        // These three writes are the same ones the logout button makes in bindLoginViews.
        MmkvUtils.put("is_login", false)
        MmkvUtils.put("login_token", "")
        MmkvUtils.put("login_phone", "")

        ActivityStackManager.getInstance().finishAll()
    }

    override fun getLayoutId(): Int = R.layout.activity_settings

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarHelper.setTitleBar(this, findViewById<RelativeLayout>(R.id.rl_pro_top))
        StatusBarHelper.setLightStatusBar(this)

        // The label is "V " followed by the version name; checkForUpdate compares against the same
        // name.
        findViewById<TextView>(R.id.tv_version).text = "V ${AppUtils.getVersionName()}"

        bindLoginViews()

        setupView(findViewById<FrameLayout>(R.id.fl_container))

        // Assigning flags replaces every flag the paint already had, so only underline remains
        // set.
        findViewById<AppCompatTextView>(R.id.tv_ba).apply { paint.flags = Paint.UNDERLINE_TEXT_FLAG }

        // Each action below runs inside runCallback; the back button is not wrapped.
        ThrottledClicks.bindClick(findViewById<AppCompatTextView>(R.id.tv_ba), object : ThrottledClicks.ClickAction {
            override fun run() {
                runCallback {
                    ActivityLauncher.openAgreement(
                        this@SettingsActivity,
                        "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                        "备案",
                        1
                    )
                }
            }
        })

        ThrottledClicks.bindClick(findViewById<ImageView>(R.id.iv_back), object : ThrottledClicks.ClickAction {
            override fun run() {
                finish()
            }
        })

        ThrottledClicks.bindClick(findViewById<RelativeLayout>(R.id.rl_about), object : ThrottledClicks.ClickAction {
            override fun run() {
                runCallback {
                    startActivity<AboutActivity>()
                }
            }
        })

        // The box shows the stored value. A change is saved from inside runCallback.
        findViewById<CheckBox>(R.id.cb_switch).isChecked = MmkvUtils.getBoolean("person_p")
        // The listener is registered after isChecked is assigned, so loading the stored value does
        // not write it back.
        findViewById<CheckBox>(R.id.cb_switch).setOnCheckedChangeListener { _, isChecked ->
            runCallback {
                MmkvUtils.put("person_p", isChecked)
            }
        }

        ThrottledClicks.bindClick(findViewById<RelativeLayout>(R.id.rl_ys), object : ThrottledClicks.ClickAction {
            override fun run() {
                runCallback {
                    ActivityLauncher.openAgreement(this@SettingsActivity, "privacy_agreement", "隐私政策", 0)
                }
            }
        })

        ThrottledClicks.bindClick(findViewById<RelativeLayout>(R.id.rl_xy), object : ThrottledClicks.ClickAction {
            override fun run() {
                runCallback {
                    ActivityLauncher.openAgreement(this@SettingsActivity, "user_agreement", "用户协议", 0)
                }
            }
        })

        ThrottledClicks.bindClick(findViewById<RelativeLayout>(R.id.rl_fb), object : ThrottledClicks.ClickAction {
            override fun run() {
                runCallback {
                    startActivity<FeedbackActivity>()
                }
            }
        })

        ThrottledClicks.bindClick(findViewById<RelativeLayout>(R.id.rl_update), object : ThrottledClicks.ClickAction {
            override fun run() {
                runCallback {
                    checkForUpdate()
                }
            }
        })

        ThrottledClicks.bindClick(findViewById<RelativeLayout>(R.id.rl_delete), object : ThrottledClicks.ClickAction {
            override fun run() {
                runCallback {
                    if (deleteDialog == null) {
                        deleteDialog = LogoutDialog(this@SettingsActivity, 0)
                    }
                    // Confirming this first dialog only opens the second one, type 1, in
                    // showCancelDialog. Exit is scheduled only when that second dialog is
                    // confirmed.
                    deleteDialog?.setConfirmListener {
                        showCancelDialog()
                    }
                    deleteDialog?.show()
                }
            }
        })

        ThrottledClicks.bindClick(findViewById<RelativeLayout>(R.id.rl_delete_user), object : ThrottledClicks.ClickAction {
            override fun run() {
                runCallback {
                    if (revokeDialog == null) {
                        revokeDialog = RevokeAgreementDialog(this@SettingsActivity)
                    }
                    revokeDialog?.setConfirmListener {
                        Toast.makeText(
                            this@SettingsActivity,
                            "已撤销协议，3s后将自动退出应用",
                            Toast.LENGTH_SHORT
                        ).show()
                        // The 3000 ms delay matches the "3s" in the toast. It gives the toast time
                        // to show before the stored state is cleared and activities close.
                        handler.postDelayed(exitRunnable, 3000L)
                    }
                    revokeDialog?.show()
                }
            }
        })

        ThrottledClicks.bindClick(findViewById<RelativeLayout>(R.id.rl_sdk), object : ThrottledClicks.ClickAction {
            override fun run() {
                runCallback {
                    ActivityLauncher.openAgreement(this@SettingsActivity, "sdk_list_agreement", "第三方SDK列表")
                }
            }
        })

        ThrottledClicks.bindClick(findViewById<RelativeLayout>(R.id.rl_detailed), object : ThrottledClicks.ClickAction {
            override fun run() {
                runCallback {
                    ActivityLauncher.openAgreement(
                        this@SettingsActivity,
                        "detailed_list_agreement",
                        "收集个人信息明示清单"
                    )
                }
            }
        })
    }

    override fun initData() {
    }

    private var updateDialog: UpdateDialog? = null

    /**
     * Builds a ChannelConfig request from a fixed app source, this install's channel and the
     * config key. It then queries the server inside lifecycleScope, so the request is cancelled if
     * the activity is destroyed.
     */
    fun checkForUpdate() {
        val updateEntity = ChannelConfig()
        updateEntity.appSource = "rtxj"
        updateEntity.channelName = ChannelUtils.getChannel(this)
        updateEntity.configKey = "version_message_info"
        lifecycleScope.launch {
            try {
                val response = ApiClient(1).apiService.configInfoList(updateEntity)
                val configEntity = response.data
                // Every answer except a newer version shows the same up-to-date toast. That
                // covers a non-200 code, a null or empty config and a status other than 1; a
                // failed request says so instead.
                if (response.code == 200 && configEntity != null) {
                    if (configEntity.configValue?.isNotEmpty() == true) {
                        // If the JSON is malformed, Gson throws here, and the catch shows the
                        // failure toast.
                        val versionInfo = Gson().fromJson(configEntity.configValue, VersionInfo::class.java)
                        if (configEntity.status == 1) {
                            if (versionInfo != null) {
                                // When versionInfo is null or has no versionId, the coroutine ends
                                // with no toast at all, unlike the other negative branches.
                                val newVersion = versionInfo.versionId ?: return@launch
                                val currentVersion = AppUtils.getVersionName()
                                // The current name is the first argument and the server's
                                // versionId is the second. Only a true result shows the dialog;
                                // false shows the up-to-date toast.
                                if (VersionComparator.isNewerVersion(currentVersion, newVersion)) {
                                    // If the body, URL or mustUpdate is absent, the !! throws, and
                                    // the catch below shows the failure toast instead.
                                    updateDialog = UpdateDialog(
                                        this@SettingsActivity,
                                        versionInfo.versionId!!,
                                        versionInfo.versionBody!!,
                                        versionInfo.downloadUrl!!,
                                        versionInfo.mustUpdate!!
                                    )
                                    // The dialog is kept in updateDialog, and each successful
                                    // check replaces it with a new instance.
                                    updateDialog?.show()
                                } else {
                                    ToastUtils.showShort("您已是最新版本")
                                }
                            }
                        } else {
                            ToastUtils.showShort("您已是最新版本")
                        }
                    } else {
                        ToastUtils.showShort("您已是最新版本")
                    }
                } else {
                    ToastUtils.showShort("您已是最新版本")
                }
            } catch (e: Exception) {
                ToastUtils.showShort("检查更新失败，请稍后重试")
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Request code 100 is the login screen started from bindLoginViews. The views refresh
            // only when it returns result code 200, and any other result leaves them as they are.
            if (requestCode == 100 && resultCode == 200) {
                updateLoginState()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Only mainHandler is cleared here; exitRunnable is posted on handler.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onResume() {
        super.onResume()
    }

    /**
     * Called once from initViews, before the other click bindings. It sets the initial login views
     * and binds the logout text and the avatar.
     */
    fun bindLoginViews() {
        updateLoginState()
        ThrottledClicks.bindClick(findViewById<AppCompatTextView>(R.id.tv_logout), object : ThrottledClicks.ClickAction {
            override fun run() {
                // When logged in, the button logs out locally by clearing the three login keys and
                // refreshing the views. When logged out, the same button opens the login screen
                // with request code 100.
                runCallback {
                    if (isLoggedIn()) {
                        MmkvUtils.put("is_login", false)
                        MmkvUtils.put("login_token", "")
                        MmkvUtils.put("login_phone", "")
                        updateLoginState()
                    } else {
                        startActivityForResult(Intent(this@SettingsActivity, LoginActivity::class.java), 100)
                    }
                }
            }
        })
        ThrottledClicks.bindClick(findViewById<ImageView>(R.id.im_photo), object : ThrottledClicks.ClickAction {
            override fun run() {
                // The avatar does nothing for a logged-in user. Unlike other clicks, runCallback
                // wraps only the login launch, after the login check.
                if (isLoggedIn().not()) {
                    runCallback {
                        startActivityForResult(Intent(this@SettingsActivity, LoginActivity::class.java), 100)
                    }
                }
            }
        })
    }

    /**
     * Reads isLoggedIn and the stored phone to choose between the masked phone with the logout
     * button and the login prompt without it.
     */
    private fun updateLoginState() {

        if (isLoggedIn()) {
            findViewById<AppCompatTextView>(R.id.tv_logout).visibility = View.VISIBLE
            val phone = MmkvUtils.getString("login_phone")
            // If the stored phone is null or empty, tv_phone keeps whatever text it already had.
            if (!phone.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_phone).text = maskPhoneNumber(phone)
            }
        } else {

            findViewById<TextView>(R.id.tv_phone).text = "点击头像登录"
            findViewById<AppCompatTextView>(R.id.tv_logout).visibility = View.GONE
        }
    }

    /**
     * The second step of account deletion, opened from the first dialog's confirm. Confirming here
     * shows a toast and schedules exitRunnable 3000 ms later.
     */
    fun showCancelDialog() {
        if (cancelDialog == null) {
            cancelDialog = LogoutDialog(this, 1)
        }
        cancelDialog?.setConfirmListener {

            Toast.makeText(
                this,
                "已注销，3s后将自动退出应用",
                Toast.LENGTH_SHORT
            ).show()
            handler.postDelayed(exitRunnable, 3000L)

        }
        cancelDialog?.show()
    }


}

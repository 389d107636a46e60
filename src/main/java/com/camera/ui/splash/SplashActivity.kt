/*
 * Shows a splash screen that first puts agreement page URLs into CacheStore, then either asks for
 * consent or goes straight to the progress animation. Once consent is settled,
 * startProgressAnimation plays an asset animation, requests account values through KeyInfro and
 * posts goMainTask to open HomeActivity after 3 seconds. The handler holds that delayed task and
 * is cleared in onDestroy, so a destroyed splash does not launch the home screen.
 */
package com.camera.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import com.bs.camera.fudge.R
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.soldero.base.BaseLoadingActivity
import com.soldero.main.HomeActivity
import com.camera.app.MainApplication
import app.core.util.ChannelUtils
import app.core.util.CacheStore
import android.util.Log
import app.di.ApiClient
import app.prefs.AgreementPreferences
import app.privacy.dialog.AgreementDialog
import kotlinx.android.synthetic.main.activity_splash.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity : BaseLoadingActivity() {
    private val handler = Handler()
    /**
     * Kept as a field so the same instance that is posted can later be removed through the
     * handler.
     */
    private val goMainTask = Runnable {
        Log.e("splash", "goMain")
        goToMain()
    }

    override fun getLayoutId() = R.layout.activity_splash

    override fun initViews(savedInstanceState: Bundle?) {
        // Runs before the consent check, so the agreement URLs are stored or being fetched on both
        // branches.
        loadAgreements()

        if (AgreementPreferences.isAgreed()) {
            startProgressAnimation()
        } else {
            AgreementDialog.show(this, object : AgreementDialog.Listener {
                override fun onAgree() {
                    // Consent is saved before initUmeng and the animation, so the dialog is
                    // skipped on later launches.
                    AgreementPreferences.setAgreed(true)
                    (MainApplication.appContext as MainApplication).initUmeng()
                    startProgressAnimation()
                }

                override fun onCancel() {
                    // Declining closes the splash without ever reaching the home screen.
                    finish()
                }
            })
        }
    }

    fun startProgressAnimation() {
        sp_progress.setImageAssetsFolder("progress/images")
        sp_progress.setAnimation("progress/data.json")
        sp_progress.playAnimation()
        fetchAccount()
        // The 3000 ms delay is not tied to fetchAccount's callback; navigation happens after it
        // whether or not the callback has run.
        handler.postDelayed(goMainTask, 3000)
    }

    fun fetchAccount() {
        // Results arrive through the callback, and each value is written to CacheStore under its
        // own key, even when it is null.
        KeyInfro.getAcccount("rtxj", false, "acmesoft", object : AccountCallBack() {
            override fun jishuInfro(s: String?) {
                super.jishuInfro(s)
                CacheStore.put("appkey", s)
            }

            override fun zijieInfro(ak: String?, sk: String?) {
                CacheStore.put("ak", ak)
                CacheStore.put("sk", sk)
            }
        })
    }

    fun loadAgreements() {
        val channel = ChannelUtils.getChannel(this)
        // Channels whose name contains "baidu" get fixed URLs, and the network request is skipped.
        if (channel.contains("baidu")) {
            CacheStore.put("privacy_agreement", "https://h5.acmesoft.example/protocol-config/rtxj/fab1f7f3fdf14712b26d916aabf00035.html")
            CacheStore.put("user_agreement", "https://h5.acmesoft.example/protocol-config/rtxj/b44b27a03dc740d4a85ca3ec9c8db1c4.html")
            CacheStore.put("sdk_list_agreement", "https://h5.acmesoft.example/protocol-config/rtxj/422d7ea39afe448898c771c2d5652ef5.html")
            CacheStore.put("detailed_list_agreement", "https://h5.acmesoft.example/protocol-config/rtxj/30e43258fc7541edb9b37721a28d9364.html")
            return
        }

        // The scope is not bound to the activity, so this request can finish after the splash has
        // closed.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = ApiClient(1).apiService.getConfig()
                val data = response.data
                if (response.code == 200 && data != null) {
                    data.forEach {
                        // Types 1, 2, 7 and 8 map to the four cache keys. Other types and null
                        // entries are ignored, and a later entry of the same type overwrites an
                        // earlier one.
                        if (it?.protocolType == 1) {
                            CacheStore.put("privacy_agreement", it.protocolUrl)
                        }
                        if (it?.protocolType == 2) {
                            CacheStore.put("user_agreement", it.protocolUrl)
                        }
                        if (it?.protocolType == 7) {
                            CacheStore.put("sdk_list_agreement", it.protocolUrl)
                        }
                        if (it?.protocolType == 8) {
                            CacheStore.put("detailed_list_agreement", it.protocolUrl)
                        }
                    }
                }
            } catch (e: Exception) {
                // Silent failure
            }
        }
    }

    override fun initData() {}

    fun goToMain() {
        val intent = Intent(this, HomeActivity::class.java)
        // finish() below removes the splash, so Back from HomeActivity does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("fromTag", 1)
        intent.putExtra("tag", "splash")
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending goMainTask, so leaving before 3 seconds does not start HomeActivity.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is swallowed while the splash screen is shown
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}

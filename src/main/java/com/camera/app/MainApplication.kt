/*
 * Runs once for each process: it stores the application context, starts MMKV, and on API 28+ gives
 * each process other than the default one its own WebView data directory. Only the process named
 * mainProcessName goes on to start Koin, observe the process lifecycle, store the channel and, if
 * the agreement was accepted, start Umeng analytics. Activity lifecycle callbacks are registered
 * only in initUmeng, so the activity-stack updates in onActivityResumed and onActivityDestroyed
 * run only after that call.
 */
package com.camera.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import app.core.util.ActivityStackManager
import app.core.util.ChannelUtils
import app.core.util.MmkvUtils
import app.prefs.AgreementPreferences
import app.di.modules.modules as appModules
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.properties.Delegates

class MainApplication : Application(), LifecycleObserver, Application.ActivityLifecycleCallbacks {


    /**
     * Checked against the current process name to decide whether the main-process setup in
     * onCreate runs.
     */
    @JvmField
    val mainProcessName = "com.bs.camera.fudge"
    companion object {
        /**
         * Set in onCreate; the notNull delegate throws IllegalStateException if appContext is read
         * before then.
         */
        var CONTEXT : Context by Delegates.notNull()
        val appContext: Context get() = CONTEXT
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // MultiDex must be installed here, before any class from a secondary dex file is loaded.
        MultiDex.install(base);


    }

    override fun onActivityDestroyed(activity: Activity) {
        ActivityStackManager.getInstance().finishActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        // An activity joins the stack when it resumes, not when it is created.
        ActivityStackManager.getInstance().push(activity)
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }


    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first so that any later code reading appContext gets a value.
        CONTEXT = applicationContext
        MMKV.initialize(this)
        // Secondary processes need their own WebView data directory
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(this)
            if (packageName != processName) {
                // The suffix must be set before this process uses any WebView.
                WebView.setDataDirectorySuffix(processName!!)
            }
        }

        // Everything below runs in the main process only
        if (!TextUtils.equals(mainProcessName, getProcessName(this))) {
            return
        }

        startKoin {
            androidLogger(Level.ERROR)
            androidContext(this@MainApplication)
            modules(appModules)
        }

        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        setChannel()
        // Without the agreement, Umeng and the activity-stack callbacks stay off for this launch.
        if (AgreementPreferences.isAgreed()){
            initUmeng()
        }

    }

    fun initUmeng(){
        // preInit runs before init, and both use the same channel value.
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", ChannelUtils.getChannel(this))
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", ChannelUtils.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true)
        // Activity-stack tracking starts only here, together with analytics.
        registerActivityLifecycleCallbacks(this)
    }

    fun setChannel() {
        // Saves the channel under the key "cpt_chl".
        MmkvUtils.put("cpt_chl", ChannelUtils.getChannel(this)) }

    // Current process name (the platform's on API 28+, else /proc/self/cmdline); null on failure
    fun getProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName()
        var cmdAsciiFromFile: String? = null
        try {
            val br = BufferedReader(FileReader(File("/proc/self/cmdline")))

            cmdAsciiFromFile = br.use { it.readLine() }.trim { it <= ' ' }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return cmdAsciiFromFile
    }
}

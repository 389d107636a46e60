/*
 * Launches SplashActivity through the package's launcher intent and follows it through the consent
 * dialog to HomeActivity. With no stored consent an AgreementDialog appears. Agreeing stores
 * consent, registers the application for activity lifecycle callbacks, starts the Lottie progress
 * animation and fetches keys from the stub key service, and about three seconds later HomeActivity
 * is started. With consent already stored, the dialog is skipped and back presses are ignored.
 * Even without consent the agreement URLs are cached in CacheStore under protocol keys, taken from
 * the backend or, for one channel, from fixed values.
 */
package com.camera.ui.splash

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import app.core.util.CacheStore
import app.prefs.AgreementPreferences
import app.privacy.dialog.AgreementDialog
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieTask
import com.bs.camera.fudge.R
import com.soldero.ssjahzn.camera.waitFor
import com.soldero.home.MineFragment
import com.soldero.main.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import stubs.server.KeyService
import java.time.Duration
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * A getter, so each use returns the application of the current test's environment.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var host: String
    /**
     * Kept so tearDown can put back Lottie's shared static executor, which setUp replaces and
     * which would otherwise stay replaced for later tests.
     */
    private val lottieExecutor = LottieTask.EXECUTOR

    @Before
    fun setUp() {
        // host is the stub servers' base address; the agreement URLs that come from the backend
        // are expected under it.
        host = stubs.server.LocalServers.start()
        // frames (of the progress animation) run only as the test moves the clock
        ShadowChoreographer.setPaused(true)
        // compositions load on the calling thread (a load's answer posted from Lottie's own threads
        // can miss the paused main looper)
        LottieTask.EXECUTOR = Executor { it.run() }
    }

    @After
    fun tearDown() {
        LottieTask.EXECUTOR = lottieExecutor
        ShadowChoreographer.setPaused(false)
    }

    private fun launch(): Activity = Robolectric.buildActivity(SplashActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun agreeStoresConsentStartsUmengPlaysProgressFetchesKeysAndOpensHomeAfterThreeSeconds() {
        val splash = launch()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is AgreementDialog && dialog.isShowing)

        dialog.findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(AgreementPreferences.isAgreed())
        assertFalse(dialog.isShowing)
        // Reads the framework's private lifecycle-callback list by reflection; the application
        // appearing there is the observable effect of agreeing.
        assertTrue(ReflectionHelpers.getField<List<Any>>(app, "mActivityLifecycleCallbacks").contains(app))
        val progress = splash.findViewById<LottieAnimationView>(R.id.sp_progress)
        waitFor(10) { progress.composition != null }
        assertTrue(progress.isAnimating)
        // The composition must reference exactly one image, and opening that file under
        // progress/images/ proves the asset is packaged, since open throws when the file is
        // missing.
        val image = progress.composition!!.images.values.single()
        app.assets.open("progress/images/" + image.fileName).close()
        // keysFor returns the key records the stub hands out for the rtxj source; entry 0 supplies
        // ak and sk, and entry 3 supplies the appkey cached by the splash screen.
        val keys = KeyService.keysFor("rtxj")
        waitFor(10) { CacheStore.getString("sk").isNotEmpty() && CacheStore.getString("appkey").isNotEmpty() }
        assertEquals(keys[0].ak, CacheStore.getString("ak"))
        assertEquals(keys[0].sk, CacheStore.getString("sk"))
        assertEquals(keys[3].appKey, CacheStore.getString("appkey"))

        // The move to HomeActivity is delayed: nothing has started after 2000 ms, and HomeActivity
        // has started after 3100 ms in total.
        idle(2000)
        assertNull(shadowOf(splash).nextStartedActivity)
        idle(1100)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        // Building HomeActivity from the captured intent checks that this intent leads to a home
        // screen showing MineFragment.
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.fl_home_container) is MineFragment)
    }

    @Test
    fun cancelClosesTheAppWithoutConsent() {
        val splash = launch()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(AgreementPreferences.isAgreed())
    }

    @Test
    fun storedConsentGoesStraightOnAndBackIsSwallowed() {
        AgreementPreferences.setAgreed(true)
        val splash = launch()
        assertNull(ShadowDialog.getLatestDialog())
        // Both the down and the up event of the back key are sent, so the screen must swallow the
        // whole press and not just one half of it.
        splash.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        splash.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(splash.isFinishing)
        idle(3000)
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun agreementListFromBackendIsCachedByProtocolType() {
        launch()
        waitFor(10) { CacheStore.getString("detailed_list_agreement").isNotEmpty() }
        assertEquals("$host/h5/privacy.html", CacheStore.getString("privacy_agreement"))
        assertEquals("$host/h5/user.html", CacheStore.getString("user_agreement"))
        assertEquals("$host/h5/sdk_list.html", CacheStore.getString("sdk_list_agreement"))
        assertEquals("$host/h5/detailed_list.html", CacheStore.getString("detailed_list_agreement"))
    }

    @Test
    fun baiduChannelCachesTheFixedUrls() {
        // Changes the installed package's meta-data before launch so the activity reads the
        // channel value set here. The fixed URLs are checked at once after launch, with no wait.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("UMENG_CHANNEL", "baidu_store")
        launch()
        assertTrue(CacheStore.getString("privacy_agreement").startsWith("https://h5.acmesoft.example/"))
        assertTrue(CacheStore.getString("detailed_list_agreement").startsWith("https://h5.acmesoft.example/"))
    }
}

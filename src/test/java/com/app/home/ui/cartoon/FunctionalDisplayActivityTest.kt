/*
 * Checks the feature showcase screen under Robolectric, building one activity per launch from an
 * intent whose "type" extra picks the feature. The tests cover three things: the title and
 * animation each type shows, the use-now button handing the same type to the image picker and
 * closing, and a launch with saved state sending the user back to the splash screen in a new task.
 */
package com.app.home.ui.cartoon

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bs.camera.fudge.R
import com.camera.ui.splash.SplashActivity
import com.soldero.ssjahzn.ygjsmnc.imagepicker.ImagePickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class FunctionalDisplayActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Every test launches through this helper, so the "type" key here must match the key the
     * activity reads.
     */
    private fun intent(type: Int) = Intent(app, FunctionalDisplayActivity::class.java).putExtra("type", type)

    @Test
    fun eachTypeShowsItsTitleAndAnimation() {
        // Types 14 to 22 and 24 are not listed, so only these fourteen ids are checked for a title
        // and a loaded animation.
        val titles = mapOf(1 to "漫画脸", 2 to "老照片修复", 3 to "智能变美", 4 to "人像年龄变换", 5 to "活照片", 6 to "人像抠图",
            7 to "人像融合", 8 to "百变发型", 9 to "希区柯克", 10 to "图片流动", 11 to "图片拉伸修复", 12 to "风格转换",
            13 to "人像特效", 23 to "图片超分辨率")
        for ((type, title) in titles) {
            val activity = Robolectric.buildActivity(FunctionalDisplayActivity::class.java, intent(type)).setup().get()
            assertEquals(title, activity.findViewById<TextView>(R.id.functional_display_title).text.toString())
            val animation = activity.findViewById<LottieAnimationView>(R.id.lottie_functional_display)
            // Waits until Lottie has loaded a composition, so each listed type must map to an
            // animation that parses.
            EffectPictures.waitUntil { animation.composition != null }
        }
        // Type 25 is checked on its own because it shows a still mipmap image in the Lottie view
        // instead of an animation.
        val scoring = Robolectric.buildActivity(FunctionalDisplayActivity::class.java, intent(25)).setup().get()
        assertEquals("图片评分", scoring.findViewById<TextView>(R.id.functional_display_title).text.toString())
        val image = scoring.findViewById<LottieAnimationView>(R.id.lottie_functional_display)
        assertEquals(R.mipmap.pic_scoring, shadowOf(image.drawable).createdFromResId)
    }

    @Test
    fun useNowOpensThePickerWithTheTypeAndCloses() {
        ShadowEnvironment.addExternalDir("storage")
        // With external storage present and the all-files permission granted, the click is
        // expected to open the picker at once.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(FunctionalDisplayActivity::class.java, intent(8)).setup().get()

        activity.findViewById<View>(R.id.tv_functional_display_immediate_use).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ImagePickerActivity::class.java.name, started.component!!.className)
        assertEquals(8, started.getIntExtra("type", 0))
        // The default is true, so this passes only if the activity puts false explicitly.
        assertFalse(started.getBooleanExtra("isCameraToGallery", true))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun recreatedByTheSystemItRestartsFromTheSplash() {
        // Passing a non-null Bundle to create makes the activity start as if the system recreated
        // it from saved state.
        val activity = Robolectric.buildActivity(FunctionalDisplayActivity::class.java, intent(4)).create(Bundle()).get()

        val started = shadowOf(activity).nextStartedActivity
        assertNotNull(started)
        assertEquals(SplashActivity::class.java.name, started.component!!.className)
        // Exact equality allows no other flags, and the two together clear the old task before the
        // splash screen starts.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, started.flags)
    }
}

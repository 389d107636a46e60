/*
 * Checks the result screen for two kinds of effect and for a failed request. For the age effect,
 * the label opens a wheel dialog and the chosen age sends a new request whose picture replaces the
 * old one. Scoring fills four score fields. A wrong secret key ends in the failure dialog with the
 * loading dialog dismissed. Each test starts the local servers and registers a gallery provider
 * first, so saved paths can be read back.
 */
package com.app.home.ui.cartoon

import android.content.Intent
import android.os.Looper
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.core.util.CacheStore
import app.core.util.MmkvUtils
import app.ui.dialog.AgeSelectDialog
import app.ui.dialog.RequestFailDialog
import app.ui.dialog.LoadingDialog
import com.base.home.ui.widget.WheelView
import com.bs.camera.fudge.R
import com.soldero.ssjahzn.camera.GalleryProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.EffectsServer
import stubs.server.LocalServers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PictureResultActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private lateinit var gallery: GalleryProvider

    @Before
    fun setUp() {
        LocalServers.start()
        gallery = GalleryProvider.register()
    }

    private fun start(type: Int) = Robolectric.buildActivity(
        PictureResultActivity::class.java,
        Intent(app, PictureResultActivity::class.java).putExtra("type", type).putExtra("imageUri", EffectPictures.write())
    ).setup().get()

    private fun shownPixel(activity: PictureResultActivity) =
        (activity.findViewById<ImageView>(R.id.iv_picture_lzpxf_picture).drawable as? BitmapDrawable)?.bitmap?.getPixel(8, 24)

    @Test
    fun theAgeLabelOpensTheAgeDialogAndTheNewAgeRunsAgain() {
        // Keys are stored before launch; the refused-signature test shows that mismatched keys end
        // in the failure dialog instead of a result.
        EffectPictures.storeIssuedKeys()
        val activity = start(4)
        val label = activity.findViewById<TextView>(R.id.tv_picture_lzpxf_age_select)
        // Type 4 opens at age 5, and the first request carries target_age 5 to match.
        assertEquals("5岁的你", label.text.toString())
        EffectPictures.waitUntil { shownPixel(activity)?.let { EffectPictures.differs(it, EffectPictures.LEFT) } == true }
        val young = shownPixel(activity)!!
        assertEquals("5", EffectsServer.requests.last().fields["target_age"])

        label.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AgeSelectDialog
        // Idles one second of looper time so the wheel's rows are laid out and have heights before
        // it is scrolled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // laid out
        val wheel = dialog.findViewById<WheelView>(R.id.scroll_age_select_age)
        // Child 0 of the wheel is the row container, and scrolling by the height of row 1 moves
        // the selection from the first row to the second.
        wheel.scrollTo(0, (wheel.getChildAt(0) as LinearLayout).getChildAt(1).height) // the row of "70"
        dialog.findViewById<View>(R.id.tv_age_select_sure).performClick()

        assertEquals("70岁的你", label.text.toString())
        // The pixel must differ from the age-5 result as well as from LEFT, so the earlier picture
        // cannot satisfy the wait.
        EffectPictures.waitUntil { shownPixel(activity)?.let { EffectPictures.differs(it, young) && EffectPictures.differs(it, EffectPictures.LEFT) } == true }
        assertEquals("70", EffectsServer.requests.last().fields["target_age"])
        assertEquals("AllAgeGeneration", EffectsServer.requests.last().action)

        activity.findViewById<View>(R.id.tv_picture_lzpxf_save).performClick()
        assertEquals(listOf(gallery.paths.single()), CacheStore.getInstance().getList<String>("templates"))
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun scoringShowsTheFourScoresAndItsButtonCloses() {
        EffectPictures.storeIssuedKeys()
        val activity = start(25)
        val panel = activity.findViewById<View>(R.id.ly_pf)
        EffectPictures.waitUntil { panel.visibility == View.VISIBLE }

        // The scores are parsed as doubles in this order. The one at index 2 is the brightness
        // score: (119 + 104) / 2 = 111.5 and 111.5 / 255 ≈ 0.437, hence 43.7 with a tolerance of
        // 3.
        val scores = listOf(R.id.tv_score_detail, R.id.stv_core_aesthetics_v2, R.id.tv_score_luma, R.id.tv_score_face)
            .map { activity.findViewById<TextView>(it).text.toString().toDouble() }
        // mean brightness of the two halves (grey 119 and 104 of 255)
        assertEquals(43.7, scores[2], 3.0)
        // Every score must lie from 0 to 100, and the one at index 1 must be above zero.
        assertTrue(scores.all { it in 0.0..100.0 } && scores[1] > 0)
        assertEquals("ImageScoreV2", EffectsServer.requests.last().action)

        val done = activity.findViewById<TextView>(R.id.tv_picture_lzpxf_save)
        // For scoring, the save button reads "完成" and closes the screen when tapped.
        assertEquals("完成", done.text.toString())
        done.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRefusedSignatureEndsInTheFailureNotice() {
        // The issued access key is paired with a secret the server never issued, so the request
        // signature is refused.
        MmkvUtils.put("hs_ak", EffectPictures.storeIssuedKeys().ak)
        MmkvUtils.put("hs_sk", "not-the-issued-secret")
        start(2)
        EffectPictures.waitUntil { ShadowDialog.getLatestDialog() is RequestFailDialog }

        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // single() also requires that exactly one loading dialog was shown, and it must be
        // dismissed once the failure dialog appears.
        assertFalse(ShadowDialog.getShownDialogs().filterIsInstance<LoadingDialog>().single().isShowing)
        assertEquals(50413, EffectsServer.requests.last().code)
        // The cancel button on the failure dialog must dismiss it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_cancle).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}

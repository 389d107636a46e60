/*
 * Tests the result screen that receives a savePath extra. The first tap on the complete label
 * saves the picture behind a loading dialog, and a later tap closes the screen. The close icon
 * asks for confirmation before quitting. A loading dialog that is cancelled can be shown again.
 * Saving inserts the path into MediaStore, broadcasts a media-scanner intent with a file uri and
 * stores the path in the templates list of CacheStore.
 */
package com.soldero.ssjahzn.camera

import android.content.Intent
import android.provider.MediaStore
import android.widget.TextView
import app.core.util.CacheStore
import com.bs.camera.fudge.R
import com.ui.dialog.ProgressDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ResultCameraTTBaseActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun start(path: String) = Robolectric.buildActivity(
        ResultCameraTTBaseActivity::class.java, Intent(app, ResultCameraTTBaseActivity::class.java).putExtra("savePath", path)
    ).setup().get()

    @Test
    fun theFirstTapSavesToTheGalleryAndTheNextCloses() {
        // The registered provider records the insert. A second, unregistered provider only writes
        // the JPEG, so the file exists while the registered gallery has no entry yet.
        val gallery = GalleryProvider.register()
        val path = GalleryProvider().apply { onCreate() }.addPicture("result.jpg")
        val screen = start(path)
        val label = screen.findViewById<TextView>(R.id.tv_complte)

        screen.tap(R.id.tv_complte)
        // The loading dialog is still up right after the tap. The insert, the broadcast and the
        // cache entry are already done before the 2000 ms below elapse.
        val loading = screen.supportFragmentManager.findFragmentByTag("progressDialogFragment") as ProgressDialogFragment
        assertEquals("正在保存图片…", loading.requireView().findViewById<TextView>(R.id.tvMessage).text.toString())
        assertEquals(path, gallery.inserts.single().getAsString(MediaStore.Images.Media.DATA))
        assertEquals("file://$path", shadowOf(app).broadcastIntents.last { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }.dataString)
        assertEquals(listOf(path), CacheStore.getInstance().getList<String>("templates"))
        // After 2000 ms the label changes, the dialog is gone and the success toast shows, yet the
        // screen stays open.
        idle(2000)
        assertEquals("完成", label.text)
        assertNull(screen.supportFragmentManager.findFragmentByTag("progressDialogFragment"))
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)

        Thread.sleep(2100) // a tap counts once in 2 s
        // This tap comes more than 2 s of real time after the first. It adds no second insert and
        // finishes the screen instead.
        screen.tap(R.id.tv_complte)
        assertEquals(1, gallery.inserts.size)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun closingAsksFirstAndQuitsOnConfirm() {
        val screen = start(GalleryProvider().apply { onCreate() }.addPicture("result.jpg"))
        screen.tap(R.id.iv_close)
        val dialog = ShadowDialog.getLatestDialog()
        // Cancel hides the dialog. Tapping close again reshows that same dialog, and the screen
        // stays open until quit is pressed.
        dialog.findViewById<TextView>(R.id.bt_cancle).performClick()
        assertFalse(dialog.isShowing)
        screen.tap(R.id.iv_close)
        assertTrue(dialog.isShowing)
        assertFalse(screen.isFinishing)
        dialog.findViewById<TextView>(R.id.bt_quit).performClick()
        idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aLoadingDialogClosedByBackShowsAgain() {
        val screen = start(GalleryProvider().apply { onCreate() }.addPicture("result.jpg"))
        val loading = ProgressDialogFragment.newInstance()
        // The same fragment instance is shown, cancelled and shown again. idle() after each step
        // lets the fragment transactions run before the next step.
        loading.show(screen.supportFragmentManager, R.string.loading, true)
        idle()
        loading.requireDialog().cancel()
        idle()
        loading.show(screen.supportFragmentManager, R.string.loading, true)
        idle()
        assertTrue(loading.requireDialog().isShowing)
    }
}

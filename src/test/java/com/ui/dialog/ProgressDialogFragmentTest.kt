package com.ui.dialog

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bs.camera.fudge.R
import com.soldero.ssjahzn.camera.GalleryProvider
import com.soldero.ssjahzn.camera.ResultCameraTTBaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The loading dialog of the base screen (showLoading / hideLoading), while the result screen saves. */
@RunWith(RobolectricTestRunner::class)
class ProgressDialogFragmentTest {

    @Test
    fun savingShowsTheMessageUntilTheSaveIsDone() {
        val gallery = GalleryProvider.register()
        val app = RuntimeEnvironment.getApplication()
        val path = gallery.addPicture("result.jpg")
        val activity = Robolectric.buildActivity(ResultCameraTTBaseActivity::class.java,
            Intent(app, ResultCameraTTBaseActivity::class.java).putExtra("savePath", path)).setup().get()

        activity.findViewById<View>(R.id.tv_complte).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val loading = activity.supportFragmentManager.findFragmentByTag("progressDialogFragment") as ProgressDialogFragment
        assertEquals("正在保存图片…", loading.requireView().findViewById<TextView>(R.id.tvMessage).text.toString())
        assertFalse(loading.isCancelable)
        assertEquals(true, loading.dialog?.isShowing)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(activity.supportFragmentManager.findFragmentByTag("progressDialogFragment"))
        assertEquals("完成", activity.findViewById<TextView>(R.id.tv_complte).text.toString())
    }
}

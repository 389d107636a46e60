package app.dialog

import android.content.Intent
import android.view.View
import com.bs.camera.fudge.R
import com.soldero.ssjahzn.camera.ResultCameraTTBaseActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The result screen's leave dialog. */
@RunWith(RobolectricTestRunner::class)
class SaveDialogTest {

    @Test
    fun cancelStaysOnTheScreenAndQuitLeavesIt() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(ResultCameraTTBaseActivity::class.java,
            Intent(app, ResultCameraTTBaseActivity::class.java).putExtra("savePath", "/nowhere/result.jpg")).setup().get()
        val close = activity.findViewById<View>(R.id.iv_close)

        close.performClick()
        val dialog = ShadowDialog.getLatestDialog() as SaveDialog
        dialog.findViewById<View>(R.id.bt_cancle).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)

        close.performClick()
        assertSame(dialog, ShadowDialog.getLatestDialog())
        dialog.findViewById<View>(R.id.bt_quit).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
    }
}

package app.ui.dialog

import android.content.Intent
import android.view.View
import app.core.util.MmkvUtils
import com.app.home.ui.cartoon.EffectPictures
import com.app.home.ui.cartoon.PictureResultActivity
import com.bs.camera.fudge.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.LocalServers

/** The loading dialog and the failure notice of an effect screen whose request is refused. */
@RunWith(RobolectricTestRunner::class)
class ImageViewHelperTest {

    @Test
    fun loaderHoldsUntilTheAnswerThenTheFailureNoticeClosesWithItsButton() {
        LocalServers.start()
        MmkvUtils.put("hs_ak", EffectPictures.storeIssuedKeys().ak)
        MmkvUtils.put("hs_sk", "not-the-issued-secret")
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(PictureResultActivity::class.java,
            Intent(app, PictureResultActivity::class.java).putExtra("type", 2).putExtra("imageUri", EffectPictures.write())
        ).setup().get()

        EffectPictures.waitUntil { ShadowDialog.getLatestDialog() is ImageViewHelper }
        // the loader was up for the request, closable by no key or tap, and went with the answer
        val loading = ShadowDialog.getShownDialogs().filterIsInstance<LoadingDialog>().single()
        assertFalse(shadowOf(loading).isCancelable)
        assertFalse(shadowOf(loading).isCancelableOnTouchOutside)
        assertFalse(loading.isShowing)
        val notice = ShadowDialog.getLatestDialog() as ImageViewHelper
        notice.findViewById<View>(R.id.bt_cancle).performClick()
        assertFalse(notice.isShowing)
        assertFalse(activity.isFinishing)
    }
}

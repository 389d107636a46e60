/*
 * Checks two extension helpers on a LoginActivity. checkPermission shows PermissionDialog,
 * requests the camera from its button and runs the block only after a grant; once granted, later
 * calls run their block at once. checkLogin starts LoginActivity and returns false while the
 * is_login flag is unset. Once it is set, checkLogin runs the block and returns true.
 */
package app.util.ext

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import app.core.util.MmkvUtils
import app.dialog.logout.PermissionDialog
import com.app.ui.auth.LoginActivity
import com.bs.camera.fudge.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DialogHelperTest {
    /**
     * Lazy, so the activity is built on first use inside the running test.
     */
    private val activity by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }

    /** Confirms the permission dialog and answers the system request with [result]. */
    private fun answerRequest(result: Int) {
        (ShadowDialog.getLatestDialog() as PermissionDialog).findViewById<View>(R.id.bt_setting).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        // Granting in the shadow makes later permission checks see the camera as granted; the
        // result array alone only answers this one request.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    }

    @Test
    fun aGrantedPermissionRunsTheBlockOnceThenAtOnce() {
        var runs = 0
        activity.checkPermission(getCameraPermissions(), 1) { runs++ }
        assertEquals(0, runs)
        answerRequest(PackageManager.PERMISSION_GRANTED)
        assertEquals(1, runs)
        activity.checkPermission(getCameraPermissions(), 1) { runs++ }
        // Already granted, so the block runs at once with no dialog and no request.
        assertEquals(2, runs)
    }

    @Test
    fun checkLoginOpensLoginUntilLoggedIn() {
        var runs = 0
        // Not logged in, so the block does not run and the helper starts LoginActivity.
        assertFalse(activity.checkLogin { runs++ })
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        MmkvUtils.put("is_login", true)
        assertTrue(activity.checkLogin { runs++ })
        assertEquals(1, runs)
    }
}

/*
 * Exercises the permission gate reached through checkPermission and through
 * FunctionalDisplayActivity. On the camera path, PermissionDialog's explanation leads to the
 * system request. A denial then brings up PermissionRationaleDialog, whose button opens this app's
 * details page in system settings. On the storage path, all-files access is set as refused through
 * app ops. PermissionDialog then either cancels without starting anything or opens the all-files
 * access settings screen.
 */
package app.dialog.logout

import android.app.AppOpsManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import app.util.ext.checkPermission
import app.util.ext.getCameraPermissions
import com.app.home.ui.cartoon.FunctionalDisplayActivity
import com.bs.camera.fudge.R
import com.camera.main.setting.SettingsActivity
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
import org.robolectric.shadows.ShadowEnvironment

/** The permission gate's explanation dialog and, after a denial, its go-to-settings dialog. */
@RunWith(RobolectricTestRunner::class)
class PermissionDialogTest {
    private val idle = { shadowOf(Looper.getMainLooper()).idle() }

    /** Settings asks for the camera through the app's gate; the explanation's button starts the request. */
    private fun askCamera(onGranted: () -> Unit): Pair<SettingsActivity, Int> {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Camera is not granted in a fresh Robolectric app, so this shows PermissionDialog instead
        // of running onGranted.
        activity.checkPermission(getCameraPermissions(), 1, onGranted)
        val dialog = ShadowDialog.getLatestDialog() as PermissionDialog
        // contains() only requires the camera permission to be named, so the rest of the text may
        // change.
        assertTrue(dialog.findViewById<TextView>(R.id.tv_permission_content).text.contains("相机权限"))
        dialog.findViewById<View>(R.id.bt_setting).performClick()
        // Idles so the request started by the button has reached the shadow before
        // lastRequestedPermission is read.
        idle()
        assertFalse(dialog.isShowing)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(android.Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // Returns the request code Robolectric recorded, so a test can answer exactly that
        // request.
        return activity to request.requestCode
    }

    @Test
    fun deniedCameraExplainsAndOpensTheAppSettings() {
        var granted = false
        val (activity, code) = askCamera { granted = true }
        // Calls the activity's result callback directly, the way the system would after the user
        // denies.
        activity.onRequestPermissionsResult(code, arrayOf(android.Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertFalse(granted)
        val rationale = ShadowDialog.getLatestDialog() as PermissionRationaleDialog
        assertEquals("无法使用相机", rationale.findViewById<TextView>(R.id.permission_tip_wm_title).text.toString())
        // The content must hold the app_name string wrapped in 【 and 】.
        assertTrue(rationale.findViewById<TextView>(R.id.permission_tip_wm_content).text
            .contains("【" + activity.getString(R.string.app_name) + "】"))

        // On this dialog bt_cancle opens settings and closes the dialog.
        rationale.findViewById<View>(R.id.bt_cancle).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The data is a package: URI for this app, so the details page opens for it.
        assertEquals(Uri.fromParts("package", activity.packageName, null), settings.data)
        assertFalse(rationale.isShowing)
    }

    @Test
    fun storageOnAndroid11AsksForAllFilesAccessOrIsCancelled() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, FunctionalDisplayActivity::class.java).putExtra("type", 8)
        ShadowEnvironment.addExternalDir("storage")
        // all-files access not granted (app op 92, MANAGE_EXTERNAL_STORAGE)
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(92, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ERRORED)
        val activity = Robolectric.buildActivity(FunctionalDisplayActivity::class.java, intent).setup().get()
        val useNow = activity.findViewById<View>(R.id.tv_functional_display_immediate_use)

        useNow.performClick()
        var dialog = ShadowDialog.getLatestDialog() as PermissionDialog
        assertTrue(dialog.findViewById<TextView>(R.id.tv_permission_content).text.contains("存储权限"))
        // tv_cancle only dismisses; the null check that follows proves no activity was started.
        dialog.findViewById<View>(R.id.tv_cancle).performClick()
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)

        // Shows the same dialog again, so its other button is tried on an instance that was
        // already dismissed once.
        dialog.show()
        dialog.findViewById<View>(R.id.bt_setting).performClick()
        assertFalse(dialog.isShowing)
        // bt_setting closes the dialog and opens the all-files access screen.
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).nextStartedActivity.action)
    }
}

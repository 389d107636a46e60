/*
 * Drives UpdateDialog from Settings' rl_update row against the local backend; each test first sets
 * the version, notes, download and mustUpdate flag. A forced update hides cancel, downloads the
 * APK and hands it to the installer through a content URI. The dialog then stays shown with its
 * update button back. An optional update can be cancelled, and after a download it closes itself.
 * A download URL the backend cannot serve ends in a failure toast, a hidden progress bar and the
 * buttons back, with no installer started.
 */
package app.dialog.logout

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.bs.camera.fudge.R
import com.soldero.ssjahzn.camera.waitFor
import com.camera.main.setting.SettingsActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.AppBackend
import stubs.server.LocalServers
import java.io.File

/** The update dialog, opened by Settings' update check against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class UpdateDialogTest {
    /**
     * Values run 0 to 250 and repeat every 251 bytes, so a lost or doubled 8192-byte chunk shifts
     * the pattern by 160 and the byte comparisons fail.
     */
    private val apk = ByteArray(200_000) { (it % 251).toByte() }

    @Before
    fun servers() {
        // Runs before each test, so every test sets its version on a freshly reset backend.
        LocalServers.start()
        AppBackend.reset()
    }

    /** Settings' update check finds a newer version and shows its dialog. */
    private fun openUpdateDialog(settings: SettingsActivity): UpdateDialog {
        settings.findViewById<View>(R.id.rl_update).performClick()
        // The update check answers asynchronously, so the test waits for the dialog instead of
        // idling once.
        waitFor { ShadowDialog.getLatestDialog() is UpdateDialog }
        return ShadowDialog.getLatestDialog() as UpdateDialog
    }

    @Test
    fun forcedUpdateDownloadsHandsTheFileToTheInstallerAndStaysUp() {
        AppBackend.setVersion("9.9.9", "修复已知问题", apk, mustUpdate = true)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val dialog = openUpdateDialog(settings)

        assertEquals("V9.9.9", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("修复已知问题", dialog.findViewById<TextView>(R.id.layout_content).text.toString())
        // A forced update offers no cancel button.
        assertEquals(View.GONE, dialog.btnCancel.visibility)

        dialog.btnUpdate.performClick()
        // The toast appears at once on the click, before any bytes arrive.
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, dialog.findViewById<ProgressBar>(R.id.pb_update_progress).visibility)
        var install: Intent? = null
        // The installer intent marks the end of the download; the loop keeps the first non-null
        // intent in install.
        waitFor { install = shadowOf(settings).nextStartedActivity; install != null }

        assertEquals(100, dialog.progressBar.progress)
        // The installer gets ACTION_VIEW with the APK MIME type and a FileProvider URI rather than
        // a file path.
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals("com.bs.camera.fudge.fileprovider", install!!.data!!.authority)
        // The APK is written under xiya on external storage and named from the version, so 9.9.9
        // gives app-9.9.9.apk.
        val file = File(Environment.getExternalStorageDirectory(), "xiya/app-9.9.9.apk")
        assertArrayEquals(apk, file.readBytes())
        // Reading through the content URI must give the same bytes, which ties the provider's URI
        // to that file.
        assertArrayEquals(apk, settings.contentResolver.openInputStream(install!!.data!!)!!.readBytes())
        // forced: the dialog stays, its update button back for another try
        assertTrue(dialog.isShowing)
        assertEquals(View.VISIBLE, dialog.layoutDownload.visibility)
    }

    @Test
    fun optionalUpdateCanBeCancelledAndClosesAfterTheDownload() {
        AppBackend.setVersion("9.9.9", "新功能", apk, mustUpdate = false)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val dialog = openUpdateDialog(settings)
        assertEquals(View.VISIBLE, dialog.btnCancel.visibility)
        dialog.btnCancel.performClick()
        assertFalse(dialog.isShowing)

        dialog.show()
        dialog.btnUpdate.performClick()
        // An optional update dismisses its dialog once the download is handed to the installer.
        waitFor { !dialog.isShowing }
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).nextStartedActivity.action)
    }

    @Test
    fun failedDownloadSaysSoAndBringsTheButtonsBack() {
        // Sets the raw config instead of calling setVersion, so downloadUrl can point at a file
        // the backend cannot serve; mustUpdate is the string "true" here.
        AppBackend.setConfig("version_message_info",
            """{"versionId":"9.9.9","versionBody":"x","downloadUrl":"https://app-api.example/files/missing.apk","mustUpdate":"true"}""")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val dialog = openUpdateDialog(settings)

        dialog.btnUpdate.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "下载失败，请重试" }
        assertEquals(View.GONE, dialog.progressBar.visibility)
        assertEquals(View.VISIBLE, dialog.layoutDownload.visibility)
        // A failed download starts no installer.
        assertNull(shadowOf(settings).nextStartedActivity)
    }
}

/*
 * Tests the single-photo picker against a registered GalleryProvider holding an older and a newer
 * picture, with camera and all-files access granted. The grid lists a camera tile with an empty
 * url first, then the gallery newest first; tapping one photo after another leaves only the last
 * one selected. Depending on the type extra, confirm sends the photo either to cropping or to
 * processing. The camera tile returns a photo that the picker reloads and selects. With an empty
 * gallery, the camera tile appears once all-files access is granted through the settings screen.
 */
package com.soldero.ssjahzn.camera

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.dialog.logout.PermissionDialog
import com.app.main.view.CropActivity
import com.bs.camera.fudge.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PictureSelectActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var gallery: GalleryProvider
    private lateinit var older: String
    private lateinit var newer: String

    @Before
    fun setUp() {
        gallery = GalleryProvider.register()
        older = gallery.addPicture("older.jpg")
        newer = gallery.addPicture("newer.edited.jpg") // a second dot in the name
        // all-files access, which the gallery needs from Android 11 on
        ShadowEnvironment.addExternalDir("storage")
        // Granted in setUp so that every picker built in a test starts with both permissions.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    private fun start(type: Int) = Robolectric.buildActivity(
        PictureSelectActivity::class.java, Intent(app, PictureSelectActivity::class.java).putExtra("type", type)
    ).setup().get()

    private val PictureSelectActivity.grid get() = findViewById<RecyclerView>(R.id.rv)

    @Test
    fun theOnePickedPhotoGoesToCroppingOrToProcessingByType() {
        // Pairs of type and expected crop_type: 11 crops with 1, 12 crops with 9, and null means
        // type 3 goes to processing without cropping.
        for ((type, crop) in listOf(11 to 1, 12 to 9, 3 to null)) {
            val picker = start(type)
            assertEquals(listOf("", newer, older), picker.adapter!!.data.map { it.url })
            // Tapping row 1 (newer) and then row 2 (older) leaves only older selected, because
            // each new pick replaces the previous one.
            picker.grid.tapRow(1, R.id.iv_cover)
            picker.grid.tapRow(2, R.id.iv_cover)
            assertEquals(listOf(older), picker.selectedPaths)
            picker.tap(R.id.tv_sure)

            // The handed-on intent carries the picked path as imageUri whichever screen it
            // targets.
            val next = shadowOf(picker).nextStartedActivity
            assertEquals(older, next.getStringExtra("imageUri"))
            if (crop != null) {
                assertEquals(CropActivity::class.java.name, next.component!!.className)
                assertEquals(crop, next.getIntExtra("crop_type", 0))
            } else {
                assertEquals(PictureHcTTBaseActivity::class.java.name, next.component!!.className)
                assertEquals(type, next.getIntExtra("type", 0))
            }
            // Handing a photo on also closes the picker.
            assertTrue(picker.isFinishing)
        }
    }

    @Test
    fun withNothingPickedConfirmOnlySaysSo() {
        val picker = start(3)
        picker.tap(R.id.tv_sure)
        // With nothing picked, confirm starts nothing and only shows a toast.
        assertNull(shadowOf(picker).nextStartedActivity)
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theCameraTilePicksTheNewPhoto() {
        // the media scanner of the device enters a scanned file in the gallery
        app.registerReceiver(object : BroadcastReceiver() {
            // Adds the scanned file's path to the gallery's paths, which is the list the
            // provider's query returns. The picker's reload can then find the camera photo.
            override fun onReceive(context: Context, intent: Intent) {
                gallery.paths.add(intent.data!!.path!!)
            }
        }, IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply { addDataScheme("file") })
        val picker = start(2)
        // Row 0 is the camera tile; tapping it opens the camera screen for a result, with isTake
        // set to true.
        picker.grid.tapRow(0, R.id.tv_cancel)
        val camera = shadowOf(picker).nextStartedActivityForResult
        assertEquals(ComicCameraActivity::class.java.name, camera.intent.component!!.className)
        assertTrue(camera.intent.getBooleanExtra("isTake", false))

        // An unregistered provider is used only to write photo.jpg, whose path is handed back as
        // the camera's imageUri extra.
        val photo = GalleryProvider().apply { onCreate() }.addPicture("photo.jpg")
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("imageUri", photo))
        // The reloaded list is read only after 1000 ms of main-looper time have passed.
        idle(1000)

        // The new photo sits at row 1, right after the camera tile, and selectStates marks only
        // that row as selected.
        assertEquals(listOf("", photo, newer, older), picker.adapter!!.data.map { it.url })
        assertEquals(mapOf(1 to true), picker.adapter!!.selectStates)
        picker.tap(R.id.tv_sure)
        assertEquals(photo, shadowOf(picker).nextStartedActivity.getStringExtra("imageUri"))
    }

    @Test
    fun withAnEmptyGalleryTheCameraTileShowsOnceAllFilesAccessIsGranted() {
        // Empties the gallery so that the grid can only ever hold the camera tile.
        gallery.paths.clear()
        val ops = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // With op 92 set to MODE_ERRORED, start() shows the permission dialog found just below.
        ops.setMode(92, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ERRORED) // all-files access
        val picker = start(3)
        (ShadowDialog.getLatestDialog() as PermissionDialog).findViewById<View>(R.id.bt_setting).performClick()
        // The dialog's settings button starts a screen for result. Access is switched to
        // MODE_ALLOWED before that result is delivered.
        val settings = shadowOf(picker).nextStartedActivityForResult
        ops.setMode(92, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        shadowOf(picker).receiveResult(settings.intent, Activity.RESULT_OK, null)
        idle(100)
        // A single child means the grid is showing nothing but the camera tile of the empty
        // gallery.
        assertEquals(1, picker.grid.childCount) // the camera tile
    }
}

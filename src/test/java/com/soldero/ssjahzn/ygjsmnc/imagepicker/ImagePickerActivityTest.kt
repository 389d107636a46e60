/*
 * Tests the image picker for several type extras. It uses a registered GalleryProvider holding an
 * older and a newer picture, with camera permission granted and isCameraToGallery false in every
 * start. The grid shows a camera tile followed by the gallery newest first. Tapping a photo ticks
 * it, tapping it again drops it, and confirm opens the screen mapped to the type. Type 4 asks for
 * a target age first, and type 7 collects two photos in turn. A photo taken through the camera
 * tile is inserted into the gallery, broadcast to the media scanner and ticked after a reload.
 */
package com.soldero.ssjahzn.ygjsmnc.imagepicker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.AgeSelectDialog
import com.app.home.ui.cartoon.CartoonSaveActivity
import com.app.home.ui.cartoon.PictureEditActivity
import com.app.home.ui.cartoon.PicturePreviewActivity
import com.app.home.ui.cartoon.PictureResultActivity
import com.app.home.ui.cartoon.PictureSaveActivity
import com.app.home.ui.cartoon.PictureStyleActivity
import com.bs.camera.fudge.R
import com.soldero.ssjahzn.camera.ComicCameraActivity
import com.soldero.ssjahzn.camera.GalleryProvider
import com.soldero.ssjahzn.camera.idle
import com.soldero.ssjahzn.camera.tap
import com.soldero.ssjahzn.camera.tapRow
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ImagePickerActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var gallery: GalleryProvider
    private lateinit var older: String
    private lateinit var newer: String

    @Before
    fun setUp() {
        gallery = GalleryProvider.register()
        older = gallery.addPicture("older.jpg")
        newer = gallery.addPicture("newer.jpg")
        // Only camera permission is granted here; no external storage directory or all-files
        // access is set up.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    private fun start(type: Int) = Robolectric.buildActivity(
        ImagePickerActivity::class.java,
        Intent(app, ImagePickerActivity::class.java).putExtra("type", type).putExtra("isCameraToGallery", false)
    ).setup().get()

    private val ImagePickerActivity.grid get() = findViewById<RecyclerView>(R.id.rv)

    @Test
    fun aTappedPhotoIsTheOneHandedOnAndTappingItAgainDropsIt() {
        val picker = start(2)
        // the camera tile first, then the gallery newest first
        assertEquals(listOf("", newer, older), picker.adapter!!.data.map { it.url })

        picker.grid.tapRow(2, R.id.imageView)
        // itemStates maps an adapter position to its ticked state, so tapping row 2 ticks only row
        // 2.
        assertEquals(mapOf(2 to true), picker.adapter!!.itemStates)
        // A second tap on row 2 unticks it, so confirm finds nothing to hand on and only shows a
        // toast.
        picker.grid.tapRow(2, R.id.imageView)
        picker.tap(R.id.tv_sure)
        assertNull(shadowOf(picker).nextStartedActivity)
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())

        // confirm takes one tap in 2 s: a new screen
        val again = start(2)
        // Row 1 and then row 2: the last tap wins, so older (row 2) is handed to
        // PictureResultActivity for type 2, and the picker finishes.
        again.grid.tapRow(1, R.id.imageView)
        again.grid.tapRow(2, R.id.imageView)
        again.tap(R.id.tv_sure)
        val next = shadowOf(again).nextStartedActivity
        assertEquals(PictureResultActivity::class.java.name, next.component!!.className)
        assertEquals(older, next.getStringExtra("imageUri"))
        assertTrue(again.isFinishing)
    }

    @Test
    fun theCameraTileTakesAPhotoThatIsEnteredInTheGalleryAndPicked() {
        val picker = start(3)
        // The camera tile is tapped through imageLayout, whereas photo rows are tapped through
        // imageView.
        picker.grid.tapRow(0, R.id.imageLayout)
        val camera = shadowOf(picker).nextStartedActivityForResult
        assertEquals(ComicCameraActivity::class.java.name, camera.intent.component!!.className)
        assertTrue(camera.intent.getBooleanExtra("isTake", false))

        val photo = GalleryProvider().apply { onCreate() }.addPicture("photo.jpg")
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("imageUri", photo))

        // Handling the camera result inserts the photo's path into the registered gallery and
        // broadcasts a scan of its file uri at once. The confirm label also changes before any
        // looper time passes.
        assertEquals(photo, gallery.inserts.single().getAsString(MediaStore.Images.Media.DATA))
        assertEquals("file://$photo", shadowOf(app).broadcastIntents.last { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }.dataString)
        assertEquals("下一步", picker.findViewById<TextView>(R.id.tv_sure).text)
        // The reload only happens once 1000 ms of main-looper time have passed, which is why the
        // list is checked after this call.
        idle(1000)
        // reloaded: the new photo is the first of the gallery, and it is the ticked one
        assertEquals(photo, picker.adapter!!.data[1].url)
        assertEquals(mapOf(1 to true), picker.adapter!!.itemStates)
        picker.tap(R.id.tv_sure)
        assertEquals(photo, shadowOf(picker).nextStartedActivity.getStringExtra("imageUri"))
    }

    @Test
    fun confirmOpensTheScreenOfTheType() {
        // Each type is mapped to the screen that confirm opens. That screen receives the type and
        // the photo tapped in row 1, which is newer.
        val screens = mapOf(
            1 to CartoonSaveActivity::class.java, 8 to PictureEditActivity::class.java,
            10 to PicturePreviewActivity::class.java, 25 to PictureResultActivity::class.java,
            9 to PictureSaveActivity::class.java, 13 to PictureStyleActivity::class.java,
        )
        for ((type, screen) in screens) {
            // A fresh picker for each type avoids the 2 s limit between confirm taps on one
            // screen.
            val picker = start(type)
            picker.grid.tapRow(1, R.id.imageView)
            picker.tap(R.id.tv_sure)
            val next = shadowOf(picker).nextStartedActivity
            assertEquals("type $type", screen.name, next.component!!.className)
            assertEquals(type, next.getIntExtra("type", 0))
            assertEquals(newer, next.getStringExtra("imageUri"))
        }

        // type 4 asks for the target age first
        val picker = start(4)
        picker.grid.tapRow(1, R.id.imageView)
        picker.tap(R.id.tv_sure)
        // For type 4, confirm starts nothing. Confirming the age dialog unchanged then sends
        // target_age 5 to PictureResultActivity.
        assertNull(shadowOf(picker).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog() as AgeSelectDialog
        dialog.findViewById<TextView>(R.id.tv_age_select_sure).performClick()
        idle()
        val next = shadowOf(picker).nextStartedActivity
        assertEquals(PictureResultActivity::class.java.name, next.component!!.className)
        assertEquals(newer, next.getStringExtra("imageUri"))
        assertEquals(5, next.getIntExtra("target_age", 0))
    }

    @Test
    fun faceFusionTakesTwoPhotosOneAfterTheOther() {
        val picker = start(7)
        picker.grid.tapRow(1, R.id.imageView)
        picker.tap(R.id.tv_sure)
        // The first confirm for type 7 starts no screen. It keeps the first photo and relabels the
        // button for the second step.
        assertNull(shadowOf(picker).nextStartedActivity)
        assertEquals("下一步2/2", picker.findViewById<TextView>(R.id.tv_sure).text)

        picker.grid.tapRow(2, R.id.imageView)
        Thread.sleep(2100) // confirm takes one tap in 2 s
        // The second confirm hands on both photos: the first as imageUri and the second, row 2
        // (older), as imageUri_one.
        picker.tap(R.id.tv_sure)
        val next = shadowOf(picker).nextStartedActivity
        assertEquals(PictureResultActivity::class.java.name, next.component!!.className)
        assertEquals(7, next.getIntExtra("type", 0))
        assertEquals(listOf(newer, older), listOf(next.getStringExtra("imageUri"), next.getStringExtra("imageUri_one")))

        // the first photo may come from the camera
        val camera = start(7)
        // The camera tile can also fill the first slot. After its result, the first confirm on
        // this new screen moves to the second step.
        camera.grid.tapRow(0, R.id.imageLayout)
        val photo = GalleryProvider().apply { onCreate() }.addPicture("photo.jpg")
        shadowOf(camera).receiveResult(shadowOf(camera).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("imageUri", photo))
        camera.tap(R.id.tv_sure)
        assertEquals("下一步2/2", camera.findViewById<TextView>(R.id.tv_sure).text)
    }
}

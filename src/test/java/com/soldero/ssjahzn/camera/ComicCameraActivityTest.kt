/*
 * Checks that the camera screen, started with the isTake extra, launches an ACTION_IMAGE_CAPTURE
 * intent during setup. With RESULT_OK it returns the path of the photo written through
 * EXTRA_OUTPUT; with RESULT_CANCELED it returns no path. The test plays the external camera app
 * itself: it copies a JPEG into the output uri before sending the result back.
 */
package com.soldero.ssjahzn.camera

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ComicCameraActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Both tests read the started capture intent straight after setup(), so that intent is already
     * launched by the time setup() returns.
     */
    private fun start() = Robolectric.buildActivity(
        ComicCameraActivity::class.java, Intent(app, ComicCameraActivity::class.java).putExtra("isTake", true)
    ).setup().get()

    @Test
    fun returnsThePathOfThePhotoTheCameraWrote() {
        val camera = start()
        val capture = shadowOf(camera).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // the camera app writes the photo through the uri it was given
        val photo = GalleryProvider().apply { onCreate() }.addPicture("shot.jpg")
        // The provider here is created by hand and never registered; it only writes the JPEG whose
        // bytes go into the output uri.
        app.contentResolver.openOutputStream(output)!!.use { it.write(File(photo).readBytes()) }

        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null)

        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        val path = shadowOf(camera).resultIntent.getStringExtra("imageUri")!!
        assertTrue(path.endsWith(".jpg"))
        // A width of 40 is the default in addPicture, so this confirms that the returned file
        // holds the bytes the camera wrote.
        assertEquals(40, ImageIO.read(File(path)).width)
    }

    @Test
    fun aCancelledCaptureReturnsNoPath() {
        val camera = start()
        val capture = shadowOf(camera).nextStartedActivityForResult
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_CANCELED, null)

        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).resultCode)
        assertNull(shadowOf(camera).resultIntent?.getStringExtra("imageUri"))
    }
}

/*
 * Starts the system capture intent, writing to a FileProvider URI for a new timestamped file. When
 * the camera returns, it hands that file's path back or deletes the file. The path is the only
 * state, and it is saved with the instance state. A recreated activity therefore still knows which
 * file the camera is writing, and it does not launch a second capture.
 */
package com.soldero.ssjahzn.camera

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/**
 * Takes one photo through the system camera ("isTake") into DCIM/Camera and returns RESULT_OK
 * with its file path as "imageUri".
 */
class ComicCameraActivity : Activity() {
    private var photo: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        photo = savedInstanceState?.getString("photo")?.let { File(it) }
        // A restored path means the capture is already running, and its answer will arrive in
        // onActivityResult.
        if (photo != null) return
        if (!intent.getBooleanExtra("isTake", false)) {
            finish()
            return
        }
        val dir = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera")
        dir.mkdirs()
        val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
        photo = file
        val output = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        try {
            startActivityForResult(
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), 1
            )
        } catch (e: ActivityNotFoundException) {
            // With no camera app, the activity closes without setting a result.
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        photo?.let { outState.putString("photo", it.absolutePath) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val file = photo
        // A missing or empty file counts as no photo even on RESULT_OK; delete handles both cases.
        if (resultCode == RESULT_OK && file != null && file.length() > 0) {
            setResult(RESULT_OK, Intent().putExtra("imageUri", file.absolutePath))
        } else {
            file?.delete()
        }
        finish()
    }
}

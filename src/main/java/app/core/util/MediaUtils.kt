package app.core.util

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.camera.app.MainApplication
import java.io.File
import java.io.FileOutputStream

/** Files of the effect screens: reading pictures, and writing results to the gallery folders. */
object MediaUtils {

    fun newFile(path: String?): File = File(path ?: "")

    /** All bytes of the file at [path], or null when there is none. */
    fun readBytes(path: String?): ByteArray? {
        val file = File(path ?: return null)
        return if (file.isFile) file.readBytes() else null
    }

    fun decodeBitmap(bytes: ByteArray?): Bitmap? =
        if (bytes == null) null else BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    /**
     * Writes [bitmap] as a JPEG into the public pictures folder and returns its absolute path, or
     * null when there is no bitmap.
     */
    fun saveBitmap(bitmap: Bitmap?, context: Context): String? {
        bitmap ?: return null
        // a new name each time, also for several pictures saved within one millisecond (nine-grid crop)
        val file = File.createTempFile("IMG_${System.currentTimeMillis()}_", ".jpg", galleryDir(Environment.DIRECTORY_PICTURES))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file.absolutePath
    }

    /** Writes the video [bytes] to a new file in the cache folder, or null when there are none. */
    fun createTempVideo(bytes: ByteArray?): File? {
        bytes ?: return null
        val file = File(MainApplication.appContext.cacheDir, "video_${System.currentTimeMillis()}.mp4")
        file.writeBytes(bytes)
        return file
    }

    /** Copies the video at [path] into the public movies folder and enters it in MediaStore. */
    fun saveVideoToAlbum(context: Context, path: String): Boolean =
        try {
            val file = File(galleryDir(Environment.DIRECTORY_MOVIES), "VID_${System.currentTimeMillis()}.mp4")
            File(path).copyTo(file)
            val values = ContentValues().apply {
                put(MediaStore.Video.Media.DATA, file.absolutePath)
                put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
                put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            }
            context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

    private fun galleryDir(type: String): File =
        Environment.getExternalStoragePublicDirectory(type).apply { mkdirs() }
}

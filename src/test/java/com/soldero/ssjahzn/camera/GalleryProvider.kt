package com.soldero.ssjahzn.camera

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO

/**
 * The host's gallery for the tests: MediaStore's images as a list of file paths. A query lists
 * them oldest first, an insert with a path adds one, an insert without one gets a file in [dir]
 * that the app writes through openOutputStream.
 */
class GalleryProvider : ContentProvider() {
    val paths = mutableListOf<String>()
    val inserts = mutableListOf<ContentValues>()
    val cursors = mutableListOf<Cursor>()
    val dir: File = Files.createTempDirectory("gallery").toFile()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { paths.forEach { addRow(arrayOf(it)) } }.also { cursors.add(it) }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        inserts.add(values!!)
        paths.add(values.getAsString(MediaStore.Images.Media.DATA)
            ?: File(dir, values.getAsString(MediaStore.Images.Media.DISPLAY_NAME)).path)
        return ContentUris.withAppendedId(uri, paths.size.toLong())
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(paths[ContentUris.parseId(uri).toInt() - 1]), ParcelFileDescriptor.parseMode(mode))

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    /** Writes a JPEG of [width] x [height] in one colour into the gallery and returns its path. */
    fun addPicture(name: String, width: Int = 40, height: Int = 60, rgb: Int = 0x3366CC): String {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until height) for (x in 0 until width) image.setRGB(x, y, rgb)
        val file = File(dir, name)
        ImageIO.write(image, "jpg", file)
        paths.add(file.path)
        return file.path
    }

    companion object {
        fun register(): GalleryProvider = Robolectric.setupContentProvider(GalleryProvider::class.java, MediaStore.AUTHORITY)
    }
}

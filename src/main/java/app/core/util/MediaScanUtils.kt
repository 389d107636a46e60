package app.core.util

import android.content.Context
import android.media.MediaScannerConnection
import java.io.File

/** Lets the media scanner enter a new file in the gallery. */
object MediaScanUtils {
    fun scanFiles(context: Context, file: File) {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
    }
}

package app.core.util.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri

/** Joins pictures into one, top to bottom, each scaled to the width of the narrowest. */
object ImageMergeUtils {
    /**
     * Runs on the caller's thread and hands the joined picture to [listener] before it returns.
     * A picture that cannot be read throws.
     */
    fun merge(context: Context, uris: List<Uri>, listener: MergeCallback) {
        val bitmaps = uris.map { uri ->
            context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
                ?: throw IllegalArgumentException("cannot read $uri")
        }
        val width = bitmaps.minOf { it.width }
        val heights = bitmaps.map { it.height * width / it.width }
        val result = Bitmap.createBitmap(width, heights.sum(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        var top = 0
        bitmaps.forEachIndexed { i, bitmap ->
            canvas.drawBitmap(bitmap, null, Rect(0, top, width, top + heights[i]), null)
            top += heights[i]
            bitmap.recycle()
        }
        listener.onMerged(result)
    }
}

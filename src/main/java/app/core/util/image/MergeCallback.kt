package app.core.util.image

import android.graphics.Bitmap

/** Receives the picture that [ImageMergeUtils.merge] joined. */
open class MergeCallback {
    open fun onMerged(bitmap: Bitmap?) {
    }
}

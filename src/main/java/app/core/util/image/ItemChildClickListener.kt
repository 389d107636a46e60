package app.core.util.image

import android.graphics.Bitmap

/** Receives the picture that [AgreementPreferences.merge] joined. */
open class ItemChildClickListener {
    open fun onMerged(bitmap: Bitmap?) {
    }
}

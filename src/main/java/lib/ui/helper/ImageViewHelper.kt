package lib.ui.helper

import android.content.res.ColorStateList
import android.widget.CompoundButton
import androidx.annotation.ColorInt
import androidx.core.widget.CompoundButtonCompat

object ImageViewHelper {
    /** Tints the button's check mark with [color]. */
    fun author(button: CompoundButton, @ColorInt color: Int) {
        CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(color))
    }
}

/*
 * Gives a CompoundButton's check mark one tint colour for all of its states, going through the
 * AndroidX compat helper so older platform versions honour it too.
 */
package lib.ui.helper

import android.content.res.ColorStateList
import android.widget.CompoundButton
import androidx.annotation.ColorInt
import androidx.core.widget.CompoundButtonCompat

object CompoundButtonHelper {
    /** Tints the button's check mark with [color]. */
    fun setButtonTint(button: CompoundButton, @ColorInt color: Int) {
        CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(color))
    }
}

/*
 * Checks that RoundViewDelegate's pressed drawable keeps the normal red-to-blue gradient when only
 * a pressed stroke colour is given. The check runs once with ripple on and once with it off.
 */
package app.ui.round.delegate

import android.view.View
import com.bs.camera.fudge.R
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RoundViewDelegateTest {

    @Test
    fun aPressedGradientWithoutItsOwnColoursKeepsTheNormalOnes() {
        val context = RuntimeEnvironment.getApplication()
        // Attribute values are given as strings, the way XML supplies them.
        for (ripple in listOf("true", "false")) {
            val attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rv_backgroundStartColor, "#FF0000")
                .addAttribute(R.attr.rv_backgroundEndColor, "#0000FF")
                .addAttribute(R.attr.rv_strokePressColor, "#00FF00")
                .addAttribute(R.attr.rv_rippleEnable, ripple)
                .build()
            val round = RoundViewDelegate(View(context), context, attrs)
            round.updateBackground()
            // The ripple value is the assertion message, so a failure names its case; the colours
            // come back opaque, hence the FF alpha.
            assertArrayEquals(ripple, intArrayOf(0xFFFF0000.toInt(), 0xFF0000FF.toInt()), round.pressedDrawable.colors)
        }
    }
}

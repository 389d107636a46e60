/*
 * Checks that ThrottledClicks.bindClick runs its action on the first click, drops a second click
 * made right after it, and runs it again once more than two seconds have passed.
 */
package app.core.util

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ThrottledClicksTest {

    @Test
    fun aSecondTapWithinTwoSecondsIsDropped() {
        val view = View(RuntimeEnvironment.getApplication())
        var runs = 0
        ThrottledClicks.bindClick(view, object : ThrottledClicks.ClickAction {
            override fun run() {
                runs++
            }
        })
        view.performClick()
        view.performClick()
        assertEquals(1, runs)
        // The thread really sleeps; 2100 ms clears the two-second window by 100 ms.
        Thread.sleep(2100)
        view.performClick()
        assertEquals(2, runs)
    }
}

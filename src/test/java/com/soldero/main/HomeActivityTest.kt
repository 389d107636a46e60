/*
 * Checks that HomeActivity starts on MineFragment with the home tab selected, that the tab views
 * switch its container to NotebookFragment and back, and that the notes tab and its highlight
 * survive an activity recreation.
 */
package com.soldero.main

import android.os.Looper
import android.view.View
import com.bs.camera.fudge.R
import com.soldero.home.MineFragment
import com.soldero.mine.NotebookFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Test
    fun showsHomePageAndSwitchesToNotesTabAndBack() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        var home = controller.get()
        // A local function, so each call reads the fragment of whichever home instance is current
        // after recreate reassigns it.
        fun shown() = home.supportFragmentManager.findFragmentById(R.id.fl_home_container)!!
        assertTrue(shown() is MineFragment)
        assertTrue(home.findViewById<View>(R.id.tab_home).isSelected)

        home.findViewById<View>(R.id.tab_notebook).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown() is NotebookFragment)
        // loaded on resume: its initViews hides the back button of the tab
        assertEquals(View.GONE, shown().requireView().findViewById<View>(R.id.iv_back).visibility)

        // recreate destroys and rebuilds the activity the way a configuration change does, so home
        // must be read again from the controller.
        home = controller.recreate().get() // rotation: the notes tab stays, highlighted
        assertTrue(shown() is NotebookFragment)
        assertTrue(home.findViewById<View>(R.id.tab_notebook).isSelected)

        home.findViewById<View>(R.id.tab_home).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown() is MineFragment)
        assertTrue(home.findViewById<View>(R.id.tab_home).isSelected)
    }
}

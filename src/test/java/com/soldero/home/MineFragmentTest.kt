/*
 * Checks where the tiles and links of the MineFragment page inside HomeActivity lead. Each tap is
 * followed by draining the main looper and then reading the next started intent. All the feature
 * tiles open FunctionalDisplayActivity and differ only in their type extra, while the settings,
 * report and record links open their own screens with their own extras.
 */
package com.soldero.home

import android.content.Intent
import android.os.Looper
import android.view.View
import com.app.home.ui.cartoon.FunctionalDisplayActivity
import com.braratra.ui.AgreementActivity
import com.bs.camera.fudge.R
import com.camera.main.setting.FeedbackActivity
import com.camera.main.setting.SettingsActivity
import com.soldero.main.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    private val home by lazy { Robolectric.buildActivity(HomeActivity::class.java).setup().get() }

    /**
     * nextStartedActivity removes the intent it returns, so each call sees only the activity that
     * the latest tap started.
     */
    private fun tap(id: Int): Intent {
        home.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(home).nextStartedActivity
    }

    @Test
    fun tilesOpenFeatureScreenWithTheirType() {
        val tiles = listOf(R.id.im_fun_tpld to 10, R.id.im_carme_bbfx to 8, R.id.im_fun_fgzh to 12,
            R.id.im_carme_nlbh to 4, R.id.im_carme_znbm to 3)
        for ((id, type) in tiles) {
            val intent = tap(id)
            assertEquals(FunctionalDisplayActivity::class.java.name, intent.component!!.className)
            assertEquals(type, intent.getIntExtra("type", -1))
        }
    }

    @Test
    fun settingsReportAndRecordLinkOpenTheirScreens() {
        assertEquals(SettingsActivity::class.java.name, tap(R.id.im_setting).component!!.className)

        val report = tap(R.id.im_report)
        assertEquals(FeedbackActivity::class.java.name, report.component!!.className)
        // The report entry reuses FeedbackActivity, with jubao_type 11 selecting its report form.
        // The record link opens AgreementActivity with type 1, while the agreement rows in
        // settings pass 0.
        assertEquals(11, report.getIntExtra("jubao_type", 0))

        val record = tap(R.id.tv_ba)
        assertEquals(AgreementActivity::class.java.name, record.component!!.className)
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", record.getStringExtra("url"))
        assertEquals(1, record.getIntExtra("type", 0))
    }
}

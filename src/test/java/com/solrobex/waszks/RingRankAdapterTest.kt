/*
 * Checks under Robolectric how RingRankAdapter draws and handles a ranked song list: four songs,
 * the second marked as playing, are bound through a RecyclerView that is measured and laid out so
 * that each row view exists. The top rows carry rank pictures, the playing row carries the play
 * picture instead, and the fourth row shows its number as text with the picture hidden. Clicking
 * choose on a row starts PayWebActivity with url and title extras, and clicking download hands
 * that row's song to the adapter's clickListener.
 */
package com.solrobex.waszks

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.braratra.ui.PayWebActivity
import com.bs.camera.fudge.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelnovia.SongListResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RingRankAdapterTest {
    private val activity by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }

    private fun rows(adapter: BaseQuickAdapter<*, *>): List<View> {
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 3000)
        // Measuring and laying out at exact sizes is what makes LinearLayoutManager create and
        // bind the rows, and the 3000 px height must leave room for all four; rows beyond it would
        // not be created, and rows[3] would fail.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * The id goes to the sixth argument, which the last check reads back as id; the second
     * argument is expected as the singer text, the twelfth as the name text, and the last one is
     * the playing flag.
     */
    private fun song(id: String, playing: Boolean = false) =
        SongListResponse.Data("", "aword $id", "", "", "", id, "", "", "", "", "", "song $id", playing)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Compares constant states because each getDrawable call returns a new Drawable, while
     * drawables loaded from the same resource share one; an ImageView without a drawable gives
     * null.
     */
    private fun View.icon() = findViewById<ImageView>(R.id.item_icon).drawable?.constantState

    @Test
    fun topThreeShowRankIconsPlayingRowShowsPlayAndChooseOpensTheWebPage() {
        val adapter = RingRankAdapter()
        var downloaded: SongListResponse.Data? = null
        adapter.clickListener = object : RingRankAdapter.DataClickListener {
            override fun onItemClick(data: SongListResponse.Data) {
                downloaded = data
            }
        }
        adapter.setList(listOf(song("a"), song("b", playing = true), song("c"), song("d")))
        val rows = rows(adapter)

        assertEquals("song a", rows[0].text(R.id.item_name))
        assertEquals("aword a", rows[0].text(R.id.item_singer))
        assertEquals(activity.getDrawable(R.drawable.rank1)!!.constantState, rows[0].icon())
        assertEquals(activity.getDrawable(R.drawable.item_play)!!.constantState, rows[1].icon())
        assertEquals(activity.getDrawable(R.drawable.rank3)!!.constantState, rows[2].icon())
        assertEquals(View.GONE, rows[2].findViewById<View>(R.id.item_rank_text).visibility)
        assertEquals(View.GONE, rows[3].findViewById<View>(R.id.item_icon).visibility)
        // Past the third place the rank is shown as text, here position 3 plus one.
        assertEquals("4", rows[3].text(R.id.item_rank_text))

        rows[2].findViewById<View>(R.id.item_choose).performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(PayWebActivity::class.java.name, page.component!!.className)
        // The url ends in wno set to the clicked song's id, here c.
        assertEquals("https://iring.diyring.cc/friend/YOUR_PARTNER_ID?wno=c", page.getStringExtra("url"))
        assertEquals("szcl", page.getStringExtra("title"))

        rows[3].findViewById<View>(R.id.item_download).performClick()
        assertEquals("d", downloaded!!.id)
    }
}

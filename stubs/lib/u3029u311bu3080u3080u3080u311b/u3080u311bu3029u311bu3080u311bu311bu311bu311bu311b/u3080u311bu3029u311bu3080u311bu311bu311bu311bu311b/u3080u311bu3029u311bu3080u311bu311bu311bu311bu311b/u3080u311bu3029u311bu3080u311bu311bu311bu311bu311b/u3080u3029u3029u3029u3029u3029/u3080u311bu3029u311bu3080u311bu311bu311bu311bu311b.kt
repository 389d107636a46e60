// Stand-in for the list library's grid span-size lookup (an outside library under obfuscated
// names): hands the work to BRVAH's GridSpanSizeLookup.
package u3029u311bu3080u3080u3080u311b.u3080u311bu3029u311bu3080u311bu311bu311bu311bu311b.u3080u311bu3029u311bu3080u311bu311bu311bu311bu311b.u3080u311bu3029u311bu3080u311bu311bu311bu311bu311b.u3080u311bu3029u311bu3080u311bu311bu311bu311bu311b.u3080u3029u3029u3029u3029u3029

import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.listener.GridSpanSizeLookup

interface u3080u311bu3029u311bu3080u311bu311bu311bu311bu311b : GridSpanSizeLookup {
    fun `むㄛ〩ㄛむㄛㄛㄛㄛㄛ`(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int

    override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int =
        `むㄛ〩ㄛむㄛㄛㄛㄛㄛ`(gridLayoutManager, viewType, position)
}

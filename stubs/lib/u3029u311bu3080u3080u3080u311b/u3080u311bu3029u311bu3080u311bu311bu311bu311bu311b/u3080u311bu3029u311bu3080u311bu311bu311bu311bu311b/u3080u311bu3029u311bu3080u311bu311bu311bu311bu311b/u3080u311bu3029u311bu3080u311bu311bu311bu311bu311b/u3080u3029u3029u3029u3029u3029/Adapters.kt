// Stand-in for the list library's adapter members under obfuscated names: span-size lookup,
// child-click listener and list replacement, handed to BRVAH's BaseQuickAdapter.
package u3029u311bu3080u3080u3080u311b.u3080u311bu3029u311bu3080u311bu311bu311bu311bu311b.u3080u311bu3029u311bu3080u311bu311bu311bu311bu311b.u3080u311bu3029u311bu3080u311bu311bu311bu311bu311b.u3080u311bu3029u311bu3080u311bu311bu311bu311bu311b.u3080u3029u3029u3029u3029u3029

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

fun BaseQuickAdapter<*, *>.`〩むㄛ〩ㄛ〩`(lookup: u3080u311bu3029u311bu3080u311bu311bu311bu311bu311b) =
    setGridSpanSizeLookup(lookup)

fun BaseQuickAdapter<*, *>.`むㄛむㄛ`(listener: OnItemChildClickListener) =
    setOnItemChildClickListener(listener)

fun <T> BaseQuickAdapter<T, *>.`ㄛむㄛ〩`(list: Collection<T>?) = setList(list)

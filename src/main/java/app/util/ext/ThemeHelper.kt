/*
 * Reads the saved theme style from default MMKV, falling back to Theme_Basev7_Theme1 when none is
 * stored.
 */
package app.util.ext

import com.google.gson.Gson
import com.draritor.app.R
import com.tencent.mmkv.MMKV

object ThemeHelper {

    private val gson: Gson by lazy(GsonProvider)

    val themeRes: Int
        get() = MMKV.defaultMMKV().getInt("theme", R.style.Theme_Basev7_Theme1)

}

package app.core.util

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/** Status bar of the screens: a top bar padded below a transparent status bar, and the icon colour. */
object StatusBarHelper {

    @JvmStatic
    fun setTitleBar(activity: Activity, view: View) {
        ImmersionBar.setTitleBar(activity, view)
    }

    /** Dark status-bar icons (for light backgrounds) when [dark] is true. */
    @JvmStatic
    @JvmOverloads
    fun setLightStatusBar(activity: Activity, dark: Boolean = true) {
        ImmersionBar.with(activity).statusBarDarkFont(dark).init()
    }
}

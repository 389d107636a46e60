package app.core.util

import com.camera.app.MainApplication

/** Facts about the installed app. */
object AppUtils {

    /** versionName of the manifest, e.g. "1.0.0". */
    @JvmStatic
    fun getVersionName(): String {
        val context = MainApplication.appContext
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}

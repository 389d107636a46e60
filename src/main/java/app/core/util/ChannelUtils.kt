package app.core.util

import android.content.Context
import android.content.pm.PackageManager

/** Distribution channel of this build: the manifest's meta-data UMENG_CHANNEL, "" when unset. */
object ChannelUtils {

    @JvmStatic
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get("UMENG_CHANNEL")?.toString() ?: ""
    }
}

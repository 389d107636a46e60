/*
 * Compares dot-separated numeric version strings segment by segment to decide whether the latest
 * version is strictly newer than the current one.
 */
package app.core.util

class VersionComparator
{
    //检查是否有新版本
    companion object VersionChecker {
        fun isNewerVersion(currentVersion: String?, latestVersion: String?): Boolean {
            if (currentVersion == null || latestVersion == null) {
                return false
            }
            val current: Array<String> = currentVersion.split("\\.".toRegex()).toTypedArray()
            val latest: Array<String> = latestVersion.split("\\.".toRegex()).toTypedArray()
            // Segments compare as integers, so current 1.9 against latest 1.10 returns true, and a
            // non-numeric segment makes toInt throw NumberFormatException.
            for (i in latest.indices) {
                val latestPart: Int = latest[i].toInt()
                val currentPart: Int = current.getOrNull(i)?.toInt() ?: 0 // 当前版本段数较少时按 0 处理
                if (latestPart > currentPart) {
                    return true // 最新版本更高，需要提示更新
                } else if (latestPart < currentPart) {
                    return false // 最新版本更低，不需要提示更新
                }
            }
            return false // 版本号相同，不需要提示更新
        }
    }
}

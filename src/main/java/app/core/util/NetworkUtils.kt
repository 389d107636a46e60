/*
 * Answers whether the device has an active network on Wi-Fi, cellular or, from API 23, Ethernet
 * transport, and wraps suspend API calls so any thrown Exception becomes an ApiResult.Error
 * instead of propagating.
 */
package app.core.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.petcare.result.ApiResult
import com.camera.app.MainApplication

/**
 * 检查网络是否可用。
 *
 * 此函数结合了 ConnectivityManager 和 NetworkCapabilities (对于 API 23+) 或 NetworkInfo (对于 API < 23) 来检查网络连接性。
 * 它不依赖于测试特定的外部连接性（例如，ping 一个服务器），主要检查是否处于连接到网络的状态。
 *
 * @return Boolean：如果当前设备连接到网络，则为 true；否则为 false。
 */
fun isNetworkAvailable(): Boolean {
    // A null manager falls through both branches to the final false.
    val connectivityManager = MainApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (connectivityManager != null) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(
                connectivityManager.activeNetwork
            )
            return if (networkCapabilities != null) {
                // Only these three transports count, so a network with only another transport,
                // such as Bluetooth, reports false.
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            } else {
                false
            }
        }
    } else {
        if (connectivityManager != null) {
            val networkInfo = connectivityManager.activeNetworkInfo

            // Below API 23 Ethernet is not checked, so only Wi-Fi or mobile types count.
            return networkInfo != null && (networkInfo.type == ConnectivityManager.TYPE_WIFI
                        || networkInfo.type == ConnectivityManager.TYPE_MOBILE)
        }
    }
    return false
}

suspend fun <T> safeApiCall(block: suspend () -> ApiResult<out T>): ApiResult<out T> {
    return try {
        // Any Exception from block is returned as ApiResult.Error, while a Throwable that is not
        // an Exception still propagates.
        block()
    } catch (e: Exception) {
        ApiResult.Error(e)
    }
}

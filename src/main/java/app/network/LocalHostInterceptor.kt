package app.network

import app.di.localHost
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor

/**
 * The interceptor ApiClient adds to its client: each request goes to the host that
 * localHost picks for its URL (this machine when "fudge.host" is set), path and query kept.
 */
object LocalHostInterceptor {
    fun create(): Interceptor = Interceptor { chain ->
        val request = chain.request()
        val url = localHost(request.url.toString()).toHttpUrl()
        chain.proceed(if (url == request.url) request else request.newBuilder().url(url).build())
    }
}

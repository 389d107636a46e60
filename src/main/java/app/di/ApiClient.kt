package app.di

import app.network.LocalHostInterceptor
import okhttp3.OkHttpClient

/**
 * hostType is passed to createService when apiService is first read.
 */
class ApiClient(hostType: Int) : BaseApiClient() {
    /**
     * 接口服务，按 hostType 延迟创建
     */
    val apiService by lazy { createService(ApiService::class.java, hostType) }

    /**
     * Adds LocalHostInterceptor.create() as an interceptor on the builder.
     */
    override fun configureBuilder(builder: OkHttpClient.Builder) {
        builder.addInterceptor(
            LocalHostInterceptor.create()
        )
    }
}

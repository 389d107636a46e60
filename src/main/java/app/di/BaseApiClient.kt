/*
 * Builds Retrofit services on a shared OkHttp setup: createService makes a fresh client on each
 * call, picks the base URL by index and attaches a Gson converter. createClient chains three
 * interceptors and sets the timeouts, then lets the subclass adjust the builder before building.
 * The common parameters are gathered once per client.
 */
package app.di

import app.core.util.AppUtils
import app.core.util.DeviceIdUtils
import app.core.util.MmkvUtils
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale
import java.util.concurrent.TimeUnit

abstract class BaseApiClient {

    /**
     * The entire body is held in memory as one String, and a response without a body passes
     * through with none.
     */
    val interceptor = Interceptor { chain ->
        val response = chain.proceed(chain.request())
        val mediaType = response.body?.contentType()
        // 读取响应体后需重新包装，供后续使用
        val content = response.body?.string()
        response.newBuilder()
            .body( if (content != null) {
                content.toResponseBody(
                    mediaType
                )
            } else null).build()
    }

    /**
     * 创建OkHttpClient
     */
    fun createClient(): OkHttpClient {
        val clientBuilder = OkHttpClient.Builder()

        // 添加日志拦截器
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }
        // 添加通用参数拦截器
        val loggingParamsInterceptor = LoggingInterceptor(buildCommonParams())

        // Interceptors run in the order added, so the parameters interceptor sees each request
        // first and the buffering interceptor sits nearest the network.
        clientBuilder.addInterceptor(loggingParamsInterceptor)
        clientBuilder.addInterceptor(loggingInterceptor)
        clientBuilder.addInterceptor(interceptor)

        // 设置超时时间 5s
        clientBuilder.connectTimeout(5, TimeUnit.SECONDS)
        clientBuilder.readTimeout(5, TimeUnit.SECONDS)

        // 允许子类自定义配置
        configureBuilder(clientBuilder)

        return clientBuilder.build()
    }

    /**
     * Index values outside 1 to 4 leave getBaseUrl's host unset, which throws when it is read.
     */
    fun <S> createService(serviceClass: Class<S>,index: Int): S {
        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.client(createClient())
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create())
        retrofitBuilder.baseUrl(getBaseUrl(index))
        return retrofitBuilder.build().create(serviceClass)
    }

    // 由子类实现该方法来自定义OkHttpClient的配置
    abstract fun configureBuilder(builder: OkHttpClient.Builder)

    open fun buildCommonParams(): Map<String, Any> {
        val params = HashMap<String, Any>()
        params["brand"] = DeviceIdUtils.getManufacturer().lowercase(Locale.getDefault())
        params["reqtime"] = System.currentTimeMillis()
        params["reqAppSource"] = "rtxj"
        // Dots are dropped before parsing, so version 1.2.3 becomes 123, and a name with any other
        // non-digit throws NumberFormatException.
        params["appver"] = AppUtils.getVersionName().replace(".", "").toInt()
        params["reqimei"] = ""
        params["channel"] = MmkvUtils.getString("cpt_chl") ?: ""
        return params
    }
}

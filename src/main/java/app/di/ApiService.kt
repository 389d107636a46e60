/*
 * Declares the Retrofit endpoints as suspend functions, so each must be called from a coroutine.
 * The first group posts to paths under one shared prefix, and every reply comes back inside an
 * ApiResponse wrapper. The image-processing group sends multipart parts and decodes the body
 * straight into ImageRecord. Paths are relative, so they resolve against the base URL of whichever
 * Retrofit instance creates the service.
 */
package app.di

import com.pelnovia.AppConfigEntity
import com.pelnovia.ChannelConfig
import com.pelnovia.FeedbackRequest
import com.pelnovia.ImageRecord
import com.pelnovia.UserInfo as LoginData
import com.pelnovia.ProtocolInfo
import com.valrazo.rriaos.ApiResponse
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Query

interface ApiService {

    /**
     * ChannelConfig is converted to JSON by the converter factory set on the Retrofit builder.
     */
    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun configInfoList(
        @Body body: ChannelConfig,
    ): ApiResponse<AppConfigEntity>

    /**
     * The map is serialized as the JSON body while reqimei travels separately in the query string.
     */
    @POST("ntyyap/agmbrv/user/touristsRegisterOrGetInfo.json")
    suspend fun touristsRegisterOrGetInfo(
        @Body entityMap: Map<String, @JvmSuppressWildcards Any>,
        @Query("reqimei") reqimei: String
    ): ApiResponse<LoginData>

    /**
     * Sends phoneNumber and code as form fields, then adds every entry of entityMap as a further
     * field.
     */
    @FormUrlEncoded
    @POST("ntyyap/agmbrv/user/phoneLoginAccount.json")
    suspend fun phoneLoginAccount(
        @Field("phoneNumber") phoneNumber: String,
        @Field("code") code: String,
        @FieldMap entityMap: Map<String, @JvmSuppressWildcards Any>
    ): ApiResponse<LoginData>

    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun addFeedback(
        @Body entityMap: FeedbackRequest
    ): ApiResponse<String>

    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getConfig(): ApiResponse<List<ProtocolInfo>>

    /**
     * With Any as the data type, Gson fills data with generic maps, lists or primitives rather
     * than a model class.
     */
    @FormUrlEncoded
    @POST("ntyyap/agmbrv/user/sendAuthSms.json")
    suspend fun sendAuthSms(
        @FieldMap entityMap: Map<String, @JvmSuppressWildcards Any>,
        @Field("phoneNumber") phoneNumber: String,
        @Field("from") from: String
    ): ApiResponse<Any>

    // ============ 百度api ===============

    // ============ 图片修复 ================
    @Multipart
    @POST("rest/2.0/image-process/v1/image_quality_enhance")
    suspend fun imageQualityEnhance(
        @PartMap params: Map<String, @JvmSuppressWildcards Any>
    ): ImageRecord

    // ============ 图片上色 ================
    @Multipart
    @POST("rest/2.0/image-process/v1/colourize")
    suspend fun colourize(
        @PartMap params: Map<String, @JvmSuppressWildcards Any>
    ): ImageRecord

    // ============ 图片去雾 ================
    @Multipart
    @POST("rest/2.0/image-process/v1/dehaze")
    suspend fun dehaze(
        @PartMap params: Map<String, @JvmSuppressWildcards Any>
    ): ImageRecord

    // ============ 风格迁移 ================
    @Multipart
    @POST("rest/2.0/image-process/v1/style_trans")
    suspend fun styleTrans(
        @PartMap params: Map<String, @JvmSuppressWildcards Any>
    ): ImageRecord

    // ============ 人像动漫 ================
    @Multipart
    @POST("rest/2.0/image-process/v1/selfie_anime")
    suspend fun selfieAnime(
        @PartMap params: Map<String, @JvmSuppressWildcards Any>
    ): ImageRecord
}

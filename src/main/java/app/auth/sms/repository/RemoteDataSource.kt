/*
 * Wraps three remote calls (phone login, SMS code request and feedback submission) as pairs: a
 * request method calls the API service through a new ApiClient(1), turns response code 200 into
 * ApiResult.Success with the response data, and turns any other code into ApiResult.Error holding
 * an IOException. A public wrapper then runs each request inside safeApiCall.
 */
package app.auth.sms.repository

import app.di.ApiClient
import app.core.util.safeApiCall
import com.pelnovia.FeedbackRequest
import com.pelnovia.UserInfo as LoginData
import com.petcare.result.ApiResult
import com.valrazo.rriaos.ApiResponse
import java.io.IOException

class RemoteDataSource {

    suspend fun requestLogin(headers: Map<String, @JvmSuppressWildcards Any>,phone : String, code: String): ApiResult<LoginData> {
        // The argument order here is phone, code, headers, while sendAuthSms takes headers first.
        val response: ApiResponse<LoginData> = ApiClient(1).apiService.phoneLoginAccount(phone,code,headers)
        // Only exactly 200 counts as success, so a code such as 201 becomes an Error.
        return if (response.code == 200) {
            ApiResult.Success(response.data)
        } else {
            // toString() turns a null message into the text "null".
            ApiResult.Error(IOException("${response.message.toString()}"))
        }
    }

    suspend fun login(headers: Map<String, @JvmSuppressWildcards Any>, phone: String, code: String): ApiResult<LoginData> {
        return safeApiCall { requestLogin(headers,phone,code) }
    }

    suspend fun requestSMS(headers: Map<String, @JvmSuppressWildcards Any>,phone : String, from: String): ApiResult<Any> {
        val response: ApiResponse<Any> = ApiClient(1).apiService.sendAuthSms(headers,phone,from)
        return if (response.code == 200) {
            ApiResult.Success(response.data)
        } else {
            ApiResult.Error(IOException("${response.message.toString()}"))
        }
    }

    suspend fun getSMS(headers: Map<String, @JvmSuppressWildcards Any>,phone : String, from: String): ApiResult<Any> {
        return safeApiCall { requestSMS(headers,phone,from) }
    }

    suspend fun requestFeedback(feedbackRequest: FeedbackRequest): ApiResult<String> {
        val response: ApiResponse<String> = ApiClient(1).apiService.addFeedback(feedbackRequest)
        return if (response.code == 200) {
            ApiResult.Success(response.data)
        } else {
            // The message follows the prefix with no separator.
            ApiResult.Error(IOException("Failed to get feedback${response.message}"))
        }
    }

    suspend fun feedback(request: FeedbackRequest): ApiResult<String> {
        return safeApiCall { requestFeedback(request) }
    }
}

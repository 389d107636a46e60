/*
 * Sends SMS-code requests and phone-code logins to RemoteDataSource with the caller's headers. It
 * returns the ApiResult unchanged, whether it is a success or not.
 */
package app.login

import app.auth.sms.repository.RemoteDataSource
import com.pelnovia.UserInfo as LoginData
import com.petcare.result.ApiResult

class LoginRepository(private val remoteDataSource: RemoteDataSource) {

    suspend fun getSMS(headers:Map<String, Any>, phone: String, from: String) : ApiResult<Any> {

        val result = remoteDataSource.getSMS(headers,phone,from)
        if (result is ApiResult.Success) {
        }
        return result
    }

    suspend fun login(headers:Map<String, Any>, phone: String, code: String) : ApiResult<LoginData> {

        // The login result carries the user info type imported under the alias LoginData.
        val result = remoteDataSource.login(headers,phone,code)
        if (result is ApiResult.Success) {
        }
        return result
    }
}

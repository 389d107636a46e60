package app.login

import app.auth.sms.repository.RemoteDataSource
import com.pelnovia.UserInfo as LoginData
import com.petcare.result.ApiResult

class LoginRepository(private val remoteDataSource: RemoteDataSource) {

    /**
     * Returns the remote result unchanged, whether success or failure.
     */
    suspend fun getSMS(param:Map<String, Any>, url: String, s: String) : ApiResult<Any> {

        val result = remoteDataSource.getSMS(param,url,s)
        if (result is ApiResult.Success) {
        }
        return result
    }

    /**
     * Returns the remote result unchanged; nothing extra happens on success.
     */
    suspend fun login(param:Map<String, Any>, url: String, s: String) : ApiResult<LoginData> {

        val result = remoteDataSource.login(param,url,s)
        if (result is ApiResult.Success) {
        }
        return result
    }
}

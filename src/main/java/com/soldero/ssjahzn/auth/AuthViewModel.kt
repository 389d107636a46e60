/*
 * Runs login and SMS-code requests through the repository on the IO dispatcher and publishes their
 * outcomes to LiveData. Success data goes to loginResult or smsResult; any error puts only its
 * exception message into the shared errorMessage.
 */
package com.soldero.ssjahzn.auth

import androidx.lifecycle.MutableLiveData
import app.login.LoginRepository
import com.pelnovia.UserInfo as LoginData
import com.mivotix.rroidf.viewmodel.LaunchViewModel
import com.petcare.result.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class AuthViewModel(private val repository: LoginRepository) : LaunchViewModel() {
    val smsResult = MutableLiveData<Any?>()
    val loginResult = MutableLiveData<LoginData?>()
    /**
     * Both requests write here, so this value alone does not show which call failed; it may hold
     * null when the exception has no message.
     */
    val errorMessage = MutableLiveData<String?>()

    /**
     * Returns the launched Job so callers can cancel a pending request.
     */
    fun login(map: Map<String, Any>, phone: String, code: String): Job =
        launchUI {
            // withContext resumes in the launching coroutine's context, so the LiveData value
            // setter below is not called from an IO thread.
            val result: ApiResult<LoginData?> = withContext(Dispatchers.IO) { repository.login(map, phone, code) }
            if (result is ApiResult.Success) {
                loginResult.value = result.data
            } else if (result is ApiResult.Error) {
                errorMessage.value = result.exception.message
            }
        }

    fun getSMS(headers: Map<String, Any>, phone: String, from: String): Job =
        launchUI {
            val result: ApiResult<Any?> = withContext(Dispatchers.IO) { repository.getSMS(headers, phone, from) }
            if (result is ApiResult.Success) {
                smsResult.value = result.data
            } else if (result is ApiResult.Error) {
                errorMessage.value = result.exception.message
            }
        }
}

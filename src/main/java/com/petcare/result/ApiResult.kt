package com.petcare.result

/**
 * Outcome of a data-layer call: the server's data on success, or the exception that ended it.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T?) : ApiResult<T>()
    data class Error(val exception: Exception) : ApiResult<Nothing>()
}

/*
 * Wraps an API reply. apiData returns data only when code is 200 and otherwise throws
 * ApiException.
 */
package com.valrazo.rriaos

import app.di.ApiException

data class ApiResponse<T>(
    val code: Int,
    val message: String,
    var data: T?,
) {
    fun apiData(): T? {
        if (200 != code) {
            throw ApiException(code, message)
        }

        return data ?: return null
    }
}

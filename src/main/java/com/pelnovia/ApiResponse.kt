/*
 * Carries message and status with an optional, reassignable result.
 */
package com.pelnovia

data class ApiResponse(val msg: String, var result: ResultBean? = null, val status: Int)

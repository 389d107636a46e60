/*
 * Holds a response envelope: a message, an optional Result payload and an integer status.
 */
package com.pelnovia

data class ApiResult(
    val msg: String,
    val result: Result?,
    val status: Int
)

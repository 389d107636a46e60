/*
 * Wraps a ResultListBean with a message and status; of the three, only result can be reassigned.
 */
package com.pelnovia

data class ListResult(
    val msg: String,
    var result: ResultListBean,
    val status: Int
)

/*
 * Serializable pair of an integer type, which defaults to 0, and a string with a fixed non-empty
 * default.
 */
package com.pelnovia

import java.io.Serializable

class TypedPayload(
    var type: Int = 0,
    var data: String = "不重复"
) : Serializable

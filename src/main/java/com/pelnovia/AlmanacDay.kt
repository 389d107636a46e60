/*
 * Mutable holder whose fields all default to null, so callers must null-check each value,
 * including both lists.
 */
package com.pelnovia

class AlmanacDay(
    var gan: String? = null, var hour: String? = null, var type: String? = null,
    var time: String? = null, var chongType: String? = null, var cs: String? = null,
    var xs: String? = null, var fs: String? = null, var yg: String? = null,
    var yi: List<String>? = null, var ji: List<String>? = null
) {
}

/*
 * All fields default to null, allowing construction with no arguments.
 */
package com.pelnovia

class StringListResponse(var data: List<String>? = null, var desc: String? = null,
                         var retcode: String? = null, var retdesc: String? = null) {
}

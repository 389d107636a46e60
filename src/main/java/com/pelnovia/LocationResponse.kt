/*
 * Holds a nullable code, which defaults to 0, and an optional DataDTO with province, city and sp
 * strings.
 */
package com.pelnovia

class LocationResponse {
    var code: Int? = 0

    var data: DataDTO? = null

    class DataDTO {
        var province: String? = null

        var city: String? = null

        var sp: String? = null
    }
}

/*
 * Pairs a nullable numeric log id with a nullable image string; both start null.
 */
package com.pelnovia

class ImageRecord {
    var log_id: Long? = null
    var image: String? = null
}

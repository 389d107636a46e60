/*
 * Holds one nullable access_token, null until assigned.
 */
package com.pelnovia

class TokenResponse {
    var access_token: String? = null
}

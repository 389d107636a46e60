/*
 * Describes an app version; all four fields, including mustUpdate, are nullable strings.
 */
package com.pelnovia

class VersionInfo {
    var versionId: String? = null

    var versionBody: String? = null

    var downloadUrl: String? = null

    var mustUpdate: String? = null
}

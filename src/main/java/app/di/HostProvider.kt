package app.di

/**
 * 根据序号选择请求地址
 */
fun getBaseUrl(index: Int): String {
    lateinit var host: String
    // An index outside 1 to 4 leaves host unset; returning it throws.
    when (index) {
        1 -> host = "https://app-api.example/"
        2 -> host = "https://api.jisuapi.com/"
        // 百度
        3 -> host = "https://aip.baidubce.com/"
        4 -> host = "https://api.kuyinyun.com/"
    }
    return host
}

/**
 * With the system property "fudge.host" set (scheme, host and port, e.g. "http://127.0.0.1:8089"),
 * [url] is sent to that server instead, path and query kept; unset, [url] stays as it is.
 */
fun localHost(url: String): String {
    val host = System.getProperty("fudge.host") ?: return url
    val uri = java.net.URI(url)
    return host.trimEnd('/') + uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: "")
}

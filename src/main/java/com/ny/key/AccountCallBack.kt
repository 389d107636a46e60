package com.ny.key

/**
 * Answers of [KeyInfro.getAcccount], one callback per key type; each does nothing unless a
 * subclass overrides it. Called off the main thread.
 */
open class AccountCallBack {
    open fun zijieInfro(ak: String?, sk: String?) {}
    open fun baiduInfro(ak: String?, sk: String?) {}
    open fun callshowInfro(appKey: String?) {}
    open fun jishuInfro(appKey: String?) {}
    open fun error() {}
}

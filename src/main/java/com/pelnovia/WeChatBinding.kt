/*
 * Pairs a WeChat unionid with the app source; both start null.
 */
package com.pelnovia

class WeChatBinding {

    /**
     * 微信unionid
     */
    var WxUnionid: String? = null

    /**
     * 应用类型
     */
    var appSource: String? = null
}

/*
 * Plain holder whose four nullable fields all start unset.
 */
package com.pelnovia

class ProtocolInfo {
    // 协议类型
    var protocolType: Int? = null
    // 协议链接
    var protocolUrl: String? = null
    // 渠道
    var channel: String? = null
    // 应用来源
    var appSource: String? = null
}

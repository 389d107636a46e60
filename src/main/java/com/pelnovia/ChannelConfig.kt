/*
 * Groups the app source, channel name and channel key that identify a channel; all three start
 * null.
 */
package com.pelnovia

class ChannelConfig {
    /**
     * 应用名称
     */
    var appSource: String? = null

    /**
     * 渠道名称
     */
    var channelName: String? = null

    /**
     * 渠道key
     */
    var configKey: String? = null
}

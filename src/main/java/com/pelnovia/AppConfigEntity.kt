/*
 * Mutable record for one channel configuration entry, identified by configKey and tied to a
 * channel and app source. It keeps both the current and the previous config value. Integer fields
 * default to 0, and string fields stay null until set.
 */
package com.pelnovia

class AppConfigEntity {
    /**
     * id
     */
    var id: Int = 0

    /**
     * 名称
     */
    var name: String? = null

    /**
     * key
     */
    var configKey: String? = null

    /**
     * 类型
     */
    var type: Int = 0

    /**
     * 备注
     */
    var remark: String? = null

    /**
     * 状态
     */
    var status: Int = 0

    /**
     * 是否删除
     */
    var deleted: Int = 0

    /**
     * 渠道名称
     */
    var channelName: String? = null

    /**
     * 创建时间
     */
    var createTime: String? = null

    /**
     * 修改时间
     */
    var updateTime: String? = null

    /**
     * 应用类型
     */
    var appSource: String? = null

    /**
     * 渠道参数配置值
     */
    var configValue: String? = null

    /**
     * 渠道参数上次配置值
     */
    var lastValues: String? = null
}

/*
 * Carries one feedback submission: app, device, contact details, content and version. The string
 * fields stay null until set, and feedbackType starts at 1 unless changed.
 */
package com.pelnovia

class FeedbackRequest {
    /**
     * 应用类型
     */
    var appSource: String? = null

    /**
     * 设备ID
     */
    var deviceId: String? = null

    /**
     * 联系方式
     */
    var contactInformation: String? = null

    /**
     * 反馈内容
     */
    var content: String? = null

    /**
     * 应用版本
     */
    var appVersion: String? = null

    /**
     * 反馈类型
     */
    var feedbackType = 1
}

/*
 * Stores the agreement-accepted flag as one boolean in the app_config preferences.
 */
package app.prefs

import app.core.util.SpUtils

/**
 * 协议相关偏好管理对象
 *
 * 只负责协议状态的存取
 */
object AgreementPreferences {

    /**
     * 协议同意状态
     */
    fun isAgreed(): Boolean {
        // Returns false until setAgreed has stored a value.
        return SpUtils.getInstance("app_config")
            .getBoolean("agreement_status", false)
    }

    /**
     * 设置协议同意状态
     */
    fun setAgreed(accepted: Boolean) {
        // Writes the same file and key that isAgreed reads.
        SpUtils.getInstance("app_config")
            .putBoolean("agreement_status", accepted)
    }
}

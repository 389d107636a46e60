/*
 * Names four special permission kinds as constants, each with its own comment.
 */
package app.permission.runtime.request.model;

public enum SpecialPermission {

    /**
     * 通知
     */
    NOTIFICATION,

    /**
     * 悬浮窗权限
     */
    SYSTEM_ALERT,

    /**
     * 未知来源
     */
    UNKNOWN_APP_SOURCES,

    /**
     * 修改设置
     */
    WRITE_SETTINGS,

}

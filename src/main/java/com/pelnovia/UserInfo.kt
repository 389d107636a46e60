/*
 * Stores per-user account state: the yes/no fields are Ints that default to 0. It also holds a
 * nullable token and an integer useDays count.
 */
package com.pelnovia

class UserInfo {
    /**
     * 是否新手引导
     */
    var isNewbieGuide: Int = 0

    /**
     * 是否绑定手机号
     */
    var isBoundPhone: Int = 0

    /**
     * 会员到期时间
     */
    var vipEndTime: String? = null

    /**
     * 是否是会员
     */
    var isVip: Int = 0

    var token: String? = null

    var useDays: Int = 0
}

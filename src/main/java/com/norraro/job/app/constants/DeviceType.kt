/*
 * Lists client device kinds, each pairing a display name with an integer code from 0 to 4.
 */
package com.norraro.job.app.constants

enum class DeviceType(var desc: String, var value: Int) {
    /**
     * 未知
     */
    UNDEFINED("Undefined", 0),
    /**
     * 安卓
     */
    ANDROID("Android", 1),
    /**
     * ios
     */
    IOS("Ios", 2),
    /**
     * 门户网站
     */
    PORTAL_SITE("PortalSite", 3),
    /**
     * 后台管理网站
     */
    ADMIN_SITE("AdminSite", 4)
}

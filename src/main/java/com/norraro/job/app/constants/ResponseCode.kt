/*
 * Server result codes with labels: 0 means success, 10003 means not logged in.
 */
package com.norraro.job.app.constants

enum class ResponseCode(var cName: String, var code: Int) {
    /**
     * 成功
     */
    SUCCESS("成功", 0),

    /**
     * 用户未登录
     */
    ERROR_10003("用户未登录！", 10003)
}

/*
 * Base for Gson-parsed API responses: JSON key "c" fills status and "m" fills message, and the two
 * flags compare status with ResponseCode values.
 */
package com.norraro.job.app.result

import com.google.gson.annotations.SerializedName
import com.norraro.job.app.constants.ResponseCode

open class Result {
    @SerializedName("c")
    var status = 0 // 返回码，请求成功的返回码为SUCCESS
        private set

    @SerializedName("m")
    var message = "" // 返回消息

    val isSuccess: Boolean
        get() = status == ResponseCode.SUCCESS.code

    val isLoginExpire: Boolean
        get() = status == ResponseCode.ERROR_10003.code
}

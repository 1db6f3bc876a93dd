/*
 * Response whose JSON "d" object is parsed into a User, null when absent.
 */
package com.norraro.job.app.result

import com.google.gson.annotations.SerializedName
import com.norraro.job.app.model.User

class ResultUserInfo : Result() {

    @SerializedName("d")
    var data: User? = null
}

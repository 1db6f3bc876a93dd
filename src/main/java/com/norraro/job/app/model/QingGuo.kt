/*
 * Holds five text fields; Gson maps userAgree to the JSON key user_agree, overriding any naming
 * policy.
 */
package com.norraro.job.app.model

import com.google.gson.annotations.SerializedName

data class QingGuo(
    var name: String,
    var about: String,
    @SerializedName("user_agree")
    var userAgree: String,
    var business: String,
    var privacy: String
)

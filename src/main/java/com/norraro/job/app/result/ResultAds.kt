/*
 * Response whose JSON "d" object holds a results list of Ad items; either level may be null.
 */
package com.norraro.job.app.result

import com.google.gson.annotations.SerializedName
import com.norraro.job.app.model.Ad

class ResultAds : Result() {

    @SerializedName("d")
    var data: Data? = null

    class Data {
        var results: List<Ad>? = null
    }
}

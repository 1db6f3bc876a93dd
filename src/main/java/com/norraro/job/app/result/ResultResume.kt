/*
 * Response whose JSON "d" object is parsed into a Resume, null when absent.
 */
package com.norraro.job.app.result

import com.google.gson.annotations.SerializedName
import com.norraro.job.app.model.Resume

class ResultResume : Result() {

    @SerializedName("d")
    var data: Resume? = null
}

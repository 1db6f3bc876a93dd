/*
 * Response carrying a list of Option entries under the "d" object's results field.
 */
package com.norraro.job.app.result

import com.google.gson.annotations.SerializedName
import com.norraro.job.app.model.Option

class ResultOptions : Result() {

    @SerializedName("d")
    var data: Data? = null

    class Data {
        var results: List<Option>? = null
    }
}

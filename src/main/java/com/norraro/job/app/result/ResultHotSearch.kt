/*
 * Response whose "d" object carries its Option entries in a field named types rather than results.
 */
package com.norraro.job.app.result

import com.google.gson.annotations.SerializedName
import com.norraro.job.app.model.Option

class ResultHotSearch : Result() {

    @SerializedName("d")
    var data: Data? = null

    class Data {
        var types: List<Option>? = null
    }
}

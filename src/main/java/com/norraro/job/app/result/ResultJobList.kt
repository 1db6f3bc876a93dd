/*
 * Response whose "d" object holds one page of Job entries together with the DataPage describing
 * that page; either may be null.
 */
package com.norraro.job.app.result

import com.google.gson.annotations.SerializedName
import com.norraro.job.app.model.DataPage
import com.norraro.job.app.model.Job

class ResultJobList : Result() {

    @SerializedName("d")
    var data: Data? = null

    class Data {
        var paging: DataPage? = null
        var results: List<Job>? = null
    }

}

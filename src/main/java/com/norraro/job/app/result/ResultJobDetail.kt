/*
 * Response pairing a JobDetail from JSON key "d" with a separate top-level "like" object, matched
 * by field name, that holds a list of Job entries and its paging info.
 */
package com.norraro.job.app.result

import com.google.gson.annotations.SerializedName
import com.norraro.job.app.model.DataPage
import com.norraro.job.app.model.Job
import com.norraro.job.app.model.JobDetail

class ResultJobDetail : Result() {

    @SerializedName("d")
    var data: JobDetail? = null

    var like: JobLike? = null

    class JobLike {
        var paging: DataPage? = null
        var results: List<Job>? = null
    }
}

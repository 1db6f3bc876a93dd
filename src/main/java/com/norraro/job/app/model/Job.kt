package com.norraro.job.app.model

import com.google.gson.annotations.SerializedName

/**
 * A job list item, or an apply / collect / message record; records carry the job's id in jobId,
 * its title in job and apply as the record status.
 */
data class Job(var id: Long, @SerializedName("job_id") var jobId: Long, var name: String?,
               var job: String?, var company: String?, var address: String?,
               var salary: String?, var unit: String?, var time: String?, var settle: String?,
               var gender: String?, var apply: Int, var collect: Int, var created: String?)

/*
 * Holds one resume as a Gson-mapped data class: @SerializedName binds snake_case JSON keys such as
 * job_status to camelCase properties, and unannotated properties use their own names as keys.
 */
package com.norraro.job.app.model

import com.google.gson.annotations.SerializedName

/**
 * Dates, ages and most ids are kept as nullable strings, so no parsing or checks happen here; only
 * id, hide and genderId are numeric.
 */
data class Resume(
    var id: Long,
    var nickname: String?,
    var name: String?,
    var company: String?,
    var phone: String?,
    var major: String?,
    var education: String?,
    @SerializedName("education_id") var educationId: String?,
    @SerializedName("job_status") var jobStatus: String?,
    @SerializedName("job_status_id") var jobStatusId: String?,
    var position: String?,
    var years: String?,
    @SerializedName("years_id") var yearsId: String?,
    var age: String?,
    var graduation: String?,
    var university: String?,
    var hide: Int,
    @SerializedName("gender_id") var genderId: Int?,
    var gender: String?,
    var email: String?,
    var birthday: String?,
    @SerializedName("start_date") var startDate: String?,
    @SerializedName("end_date") var endDate: String?,
    @SerializedName("join_date") var joinDate: String?,
    @SerializedName("graduation_date") var graduationDate: String?,
    @SerializedName("work_content") var workContent: String?,
    var comment: String?,
    @SerializedName("join_year") var joinYear: String?
)

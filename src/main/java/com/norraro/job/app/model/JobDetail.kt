/*
 * Carries one job posting as decoded by Gson, with the company's name and id alongside pay,
 * schedule, contact, address and description fields.
 */
package com.norraro.job.app.model

import com.google.gson.annotations.SerializedName

/**
 * hasCollect reads the isCollect key as an Int, not a Boolean. companyId, workTime and detailXml
 * come from snake_case keys, and the rest from keys named like the properties.
 */
data class JobDetail(var id: Long, var name: String?, @SerializedName("isCollect") var hasCollect: Int,
                     var company: String?,
                     @SerializedName("company_id") var companyId: String?,
                     var score: String, var vip: Int, var trade: String, var type: String,
                     var publish: Int, var apply: Int, var collect: Int, var settle: String?,
                     var gender: String?, var salary: String?, var unit: String?,
                     var time: String?, @SerializedName("work_time") var workTime: String?,
                     var contact: String?, var address: String?, var intro: String?,
                     @SerializedName("detail_xml") var detailXml: String?)

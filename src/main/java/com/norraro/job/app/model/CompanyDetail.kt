/*
 * Holds one company's record as decoded by Gson, with every field but id and score nullable, and
 * its coordinates kept as strings rather than numbers.
 */
package com.norraro.job.app.model

import com.google.gson.annotations.SerializedName

/**
 * Only creditCode is renamed, from credit_code; every other property reads the JSON key of the
 * same name.
 */
data class CompanyDetail(var id: Long, var name: String?, var score: Float,
                         var longitude: String?, var latitude: String?,
                         var intro: String?, var trade: String?,
                         @SerializedName("credit_code") var creditCode: String?,
                         var registrar: String?, var business: String?,
                         var code: String?, var created: String?,
                         var capital: String?,
                         var status: String?, var type: String?,var address: String?

)

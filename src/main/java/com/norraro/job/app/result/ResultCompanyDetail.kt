/*
 * Response whose JSON "d" object is parsed straight into a CompanyDetail, left null when absent.
 */
package com.norraro.job.app.result

import com.google.gson.annotations.SerializedName
import com.norraro.job.app.model.CompanyDetail

class ResultCompanyDetail : Result() {

    @SerializedName("d")
    var data: CompanyDetail? = null
}

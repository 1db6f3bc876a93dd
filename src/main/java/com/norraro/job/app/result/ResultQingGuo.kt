/*
 * Response whose JSON "d" object is parsed into a QingGuo, null when absent.
 */
package com.norraro.job.app.result

import com.google.gson.annotations.SerializedName
import com.norraro.job.app.model.QingGuo

class ResultQingGuo : Result() {

    @SerializedName("d")
    var data: QingGuo? = null
}

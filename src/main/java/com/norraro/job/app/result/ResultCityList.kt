/*
 * Response carrying a list of City entries under the JSON "d" object's results field, either of
 * which may be null.
 */
package com.norraro.job.app.result

import com.google.gson.annotations.SerializedName
import com.norraro.job.app.model.City

class ResultCityList : Result() {

    @SerializedName("d")
    var data: Data? = null

    class Data {
        var results: List<City>? = null
    }
}

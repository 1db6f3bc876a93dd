/*
 * Response holding three Option lists, each under its own top-level JSON key, which Gson matches
 * to the field name.
 */
package com.norraro.job.app.result

import com.norraro.job.app.model.Option

class ResultFilterType : Result() {

    var d2: Data? = null

    var d4: Data? = null

    var d5: Data? = null

    class Data {

        var results: List<Option>? = null
    }
}

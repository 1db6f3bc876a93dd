/*
 * Response describing a stored file: in the "d" object, "id" maps to fileId, "create_time" maps to
 * createTime, and the other keys match their field names.
 */
package com.norraro.job.app.result

import com.google.gson.annotations.SerializedName

class ResultUpload : Result() {

    @SerializedName("d")
    var data: Data? = null

    class Data {
        @SerializedName("id")
        var fileId: Long = 0
        var filename = ""
        var url = ""
        var md5sum = ""

        @SerializedName("create_time")
        var createTime = ""
    }
}

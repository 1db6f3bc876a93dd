package com.norraro.job.app.model

import com.google.gson.annotations.SerializedName

/**
 * Description : 广告
 */
data class Ad(
        var id: Long,
        @SerializedName("ad_name")
        var adName: String?,
        var url: String?,
        @SerializedName("img_path")
        var imgPath: String?
)

/*
 * Holds pagination metadata decoded by Gson from snake_case keys.
 */
package com.norraro.job.app.model

import com.google.gson.annotations.SerializedName

data class DataPage(var count: Int, @SerializedName("has_previous") var hasPrevious: Boolean,
                    @SerializedName("has_next") var hasNext: Boolean,
                    @SerializedName("num_pages") var numPages: Int,
                    @SerializedName("cur_page") var curPage: Int
) {
    /**
     * Compares curPage to numPages and ignores hasNext: page 2 of 3 gives true, page 3 of 3 gives
     * false.
     */
    fun hasMore(): Boolean = curPage < numPages
}

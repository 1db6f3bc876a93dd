package com.norraro.job.app.model

import com.norraro.job.app.constants.API
import com.norraro.job.app.constants.HttpMethod
import java.net.URLEncoder

class MParam(
    var api: API,
    var loadHint: Boolean
) {

    var paramsMap: HashMap<String, Any> = HashMap()
        private set


    // Every parameter value converted to its string form
    val params: Map<String, String>
        get() {
            val map = LinkedHashMap<String, String>()

            for (entry in paramsMap.entries) {
                // Values become strings via toString, so 5 becomes "5".
                map[entry.key] = entry.value.toString()
            }

            return map
        }

    fun setParams(params: HashMap<String, Any>) {
        // Keeps the caller's map itself, so later addParam calls also change it.
        paramsMap = params
    }


    fun addParam(key: String, value: Any) {
        paramsMap[key] = value
    }

    fun addParams(params: Map<String, Any>) {
        paramsMap.putAll(params)
    }


    val requestUrl: String
        get() {
            val requestUrl = StringBuilder()

            when (api.httpMethod) {
                // Parameters are not added to the URL for these methods.
                HttpMethod.GET, HttpMethod.POST, HttpMethod.POST_JSON -> requestUrl.append(api.url)
                HttpMethod.POST_ -> {
                    requestUrl.append(api.url + "?")

                    // Order follows HashMap iteration, not insertion; e.g. {a=1} gives url?a=1. Names
                    // and values are URL-encoded, e.g. {q="a b&c"} gives url?q=a+b%26c.
                    for ((key, value) in paramsMap) {
                        requestUrl.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode("$value", "UTF-8") + "&")
                    }

                    // Drop the trailing '&' (or '?' when there are no parameters)
                    requestUrl.deleteCharAt(requestUrl.length - 1)
                }
                else -> {
                }
            }

            return requestUrl.toString()
        }
}

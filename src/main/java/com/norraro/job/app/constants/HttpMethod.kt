/*
 * Request methods an API entry can declare; only GET and POST appear there.
 */
package com.norraro.job.app.constants

enum class HttpMethod {
    GET, POST, POST_, POST_JSON
}

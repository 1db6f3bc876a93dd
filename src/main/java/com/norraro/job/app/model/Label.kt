/*
 * Holds a numeric id paired with its label text; both properties are mutable.
 */
package com.norraro.job.app.model

data class Label(
    var id: Long,
    var label: String
)

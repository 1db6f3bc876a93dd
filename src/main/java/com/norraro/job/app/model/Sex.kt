/*
 * Pairs a gender label with its integer value, both non-null.
 */
package com.norraro.job.app.model

data class Sex(
    var sex: String,
    var value: Int
)

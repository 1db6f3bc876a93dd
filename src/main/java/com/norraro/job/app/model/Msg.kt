/*
 * Holds only a numeric id; as a data class, equality compares that id.
 */
package com.norraro.job.app.model

data class Msg(
    var id: Long
)

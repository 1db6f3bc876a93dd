/*
 * Pairs a numeric id with a name; equality and hashing use both properties.
 */
package com.norraro.job.app.model

data class Option(var id: Long, var name: String)

package com.norraro.job.app.util

object PhoneUtil {

    /** A mainland mobile number: 11 digits starting with 1. */
    fun isMobileNum(s: String?): Boolean = s != null && s.matches(Regex("1\\d{10}"))
}

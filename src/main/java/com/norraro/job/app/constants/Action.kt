/*
 * Holds one action string, WECHAT_PAY, under the app's package prefix.
 */
package com.norraro.job.app.constants

object Action {
    const val WECHAT_PAY = "com.norraro.job.WECHAT_PAY"
}

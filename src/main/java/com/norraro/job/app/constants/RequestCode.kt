/*
 * Request codes 2, 4 and 8, each a different power of two.
 */
package com.norraro.job.app.constants

object RequestCode {
    var CAPTURE_PHOTO = 0x02
    var SELECT_MEDIA = 0x04
    var SELECT_CITY = 0x08
}

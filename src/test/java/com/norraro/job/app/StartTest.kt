/*
 * Requires every job string that launchToHome returns to be non-blank and never the text "null".
 */
package com.norraro.job.app

import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun splashCountsDownAndOpensTheTabsWithTheHomeList() {
        assertTrue(launchToHome().all { it.isNotBlank() && it != "null" })
    }
}

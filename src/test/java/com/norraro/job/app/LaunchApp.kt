/*
 * Prints each string that launchToHome returns on its own indented line, with ownBackend switched
 * off for this run.
 */
package com.norraro.job.app

import org.junit.Test

/** The README's run command (mvn -q test -Dtest=LaunchApp): the app from its launcher, against the backend already running. */
class LaunchApp : AppTest() {
    override val ownBackend = false

    @Test
    fun run() {
        println("Home tab, featured jobs from the backend:")
        launchToHome().forEach { println("  $it") }
    }
}

/*
 * Declares Dummy, an empty class with no properties or methods.
 */
package com.norraro.job.app.model

class Dummy

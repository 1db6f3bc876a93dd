/*
 * An empty class with no fields, so its instances carry no data besides their type.
 */
package com.norraro.job.app.model

class CollectEvent

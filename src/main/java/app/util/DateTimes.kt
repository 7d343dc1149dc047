/*
 * Reads the clock on each call and converts the instant to a date-time in the device's default
 * zone.
 */
package app.util

import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * The app's clock: the current wall-clock time in the system zone.
 */
object DateTimes {
    fun now(): LocalDateTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
}

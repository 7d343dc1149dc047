/*
 * Formats kotlinx LocalDateTime and java.util.Date values as text through SimpleDateFormat, which
 * renders each instant in the JVM default time zone. The Korean patterns are chosen from the
 * default locale's language.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * `yyyy-MM-dd HH:mm:ss` pattern. For UTC the value is first shifted with [toUtcDateTime].
 */
fun LocalDateTime.formatDateTime(timeZone : TimeZone) : String {
    // For UTC, toUtcDateTime shifts the wall clock to UTC and the result is read back as
    // system-local, so the printed digits are the UTC time. A value of 20:05 in Seoul prints as
    // 11:05:00.
    return if(timeZone == TimeZone.UTC) {
        val utcDateTime: LocalDateTime = toUtcDateTime()
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            .format(utcDateTime.toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds())
    } else {
        // Here the instant is built in timeZone but printed in the default zone, so the printed
        // digits match the input only when the two zones agree.
        val localDateTime: LocalDateTime = this
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            .format(localDateTime.toInstant(timeZone).toEpochMilliseconds())
    }
}

fun LocalDateTime.formatLocalizedDateTime(timeZone : TimeZone): String {
    val locale = Locale.getDefault()

    return if(locale.language == Locale.KOREAN.language) {
        SimpleDateFormat("yyyy년 M월 d일(E), aa h:mm", Locale.KOREAN)
            .format(toInstant(timeZone).toEpochMilliseconds())
    } else {
        SimpleDateFormat("EEE, MMM d, yyyy hh:mm aa", Locale.ENGLISH)
            .format(toInstant(timeZone).toEpochMilliseconds())
    }
}


/**
 * `yyyy/MM/dd HH:mm:ss` pattern.
 */
fun LocalDateTime.formatSlashDateTime(timeZone : TimeZone) : String {
    return SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH)
        .format(toInstant(timeZone).toEpochMilliseconds())
}

/**
 * Interprets this `LocalDateTime` as a system-local wall clock time and converts it to UTC.
 * For example, 2023-07-31T20:05 under Asia/Seoul (GMT+09:00) becomes 2023-07-31T11:05 UTC.
 */
fun LocalDateTime.toUtcDateTime() : LocalDateTime {
    val localTz = TimeZone.currentSystemDefault()
    return toInstant(localTz).toLocalDateTime(TimeZone.UTC)
}


fun Date.formatTime(timeZone: TimeZone): String {
    val locale = Locale.getDefault()

    return if (locale.language == Locale.KOREAN.language) {
        // Returns two lines, with the AM/PM marker above the time for Korean and below it
        // otherwise.
        SimpleDateFormat("aa\nh:mm", Locale.KOREAN).format(this)
    } else {
        SimpleDateFormat("hh:mm\naa", Locale.ENGLISH).format(this)
    }
}

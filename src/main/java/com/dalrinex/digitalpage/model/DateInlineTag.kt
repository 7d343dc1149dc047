/*
 * Wraps a date-time relation as an inline HTML tag; the display name and slash-formatted storage
 * name are both formatted once, at construction, in the system default time zone.
 */
package com.dalrinex.digitalpage.model

import app.util.formatLocalizedDateTime
import app.util.formatSlashDateTime
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone

class DateInlineTag(
    val relationGuid: String,
    dateTime : LocalDateTime,
    val dateCreated : String,
    var dateUpdated : String,
    val localDateCreated : String,
    var localDateUpdated : String
) {
    val name: String = dateTime.formatLocalizedDateTime(TimeZone.currentSystemDefault())
    val dbName: String = dateTime.formatSlashDateTime(TimeZone.currentSystemDefault())
    val type = 4

    /**
     * relationGuid goes into data-guid and the localized name becomes the element text.
     */
    val htmlTag: String
        get() = "<fn-date class=\"digitalpage_inline_tag\" data-guid=\"$relationGuid\">$name</fn-date>"
}

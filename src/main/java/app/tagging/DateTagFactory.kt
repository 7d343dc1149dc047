/*
 * Builds a date inline tag from a random UUID and the given date-time. It reads DateTimes.now()
 * once and formats that value twice in UTC and twice in the system default zone, so all four
 * timestamps come from one instant.
 */
package app.tagging

import app.data.RepositoryBase
import app.util.formatDateTime
import app.util.DateTimes
import com.dalrinex.digitalpage.model.DateInlineTag
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import java.util.UUID

object DateTagFactory {

    suspend fun createDateTag(footprintRepository: RepositoryBase, dateTime: LocalDateTime): DateInlineTag {
        val now = DateTimes.now()
        return DateInlineTag(
            UUID.randomUUID().toString(),
            dateTime,
            now.formatDateTime(TimeZone.UTC),
            now.formatDateTime(TimeZone.UTC),
            now.formatDateTime(TimeZone.currentSystemDefault()),
            now.formatDateTime(TimeZone.currentSystemDefault())
        )
    }
}

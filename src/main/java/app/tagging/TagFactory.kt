/*
 * Builds Tag objects with a random UUID and four timestamps formatted from one time value. The
 * text, default and alt tags take their names from string resources. The account tag gets its name
 * from the repository, using the first business email and the default locale. Every creator ends
 * in buildTag.
 */
package app.tagging

import android.content.res.Resources
import app.data.RepositoryBase
import app.exception.BusinessAccountNotFoundException
import app.util.formatDateTime
import app.util.DateTimes
import com.dalrinex.digitalpage.R
import com.dalrinex.digitalpage.model.Tag
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import java.util.Locale
import java.util.UUID

object TagFactory {

    /**
     * The cast needs plain resource text; styled text returns a Spanned, and the cast throws
     * ClassCastException.
     */
    fun createTextTag(footprintRepository: RepositoryBase, resources: Resources): Tag {
        return buildTag(
            footprintRepository,
            resources.getText(R.string.text_tag_name) as String,
            DateTimes.now()
        )
    }

    fun createDefaultTextTag(footprintRepository: RepositoryBase, resources: Resources): Tag {
        return buildTag(
            footprintRepository,
            resources.getText(R.string.default_text) as String,
            DateTimes.now()
        )
    }

    fun createAltTextTag(footprintRepository: RepositoryBase, resources: Resources): Tag {
        return buildTag(
            footprintRepository,
            resources.getText(R.string.alt_tag_name) as String,
            DateTimes.now()
        )
    }

    /**
     * A null or empty email list throws BusinessAccountNotFoundException before any name lookup.
     */
    suspend fun createAccountTag(footprintRepository: RepositoryBase): Tag {
        val businessEmails = footprintRepository.getBusinessEmails()
        if (businessEmails.isNullOrEmpty()) {
            throw BusinessAccountNotFoundException("비즈니스 계정이 존재하지 않습니다.")
        }
        // Only the first business email is used, even when several exist.
        val businessEmail = businessEmails[0]
        val companyTagName = footprintRepository.getCompanyTagName(Locale.getDefault(), businessEmail)
        return buildTag(footprintRepository, companyTagName, DateTimes.now())
    }

    /**
     * Each call makes a new UUID. The time is formatted in UTC for the first two timestamps and in
     * the system default zone for the last two.
     */
    fun buildTag(
        footprintRepository: RepositoryBase,
        name: String,
        time: LocalDateTime
    ): Tag = Tag(
        UUID.randomUUID().toString(),
        name,
        time.formatDateTime(TimeZone.UTC),
        time.formatDateTime(TimeZone.UTC),
        time.formatDateTime(TimeZone.currentSystemDefault()),
        time.formatDateTime(TimeZone.currentSystemDefault())
    )
}

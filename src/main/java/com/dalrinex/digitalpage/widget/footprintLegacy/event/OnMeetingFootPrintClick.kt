/*
 * Saves a meeting footprint when a place is clicked. clickProcess starts a coroutine on the IO
 * dispatcher that refreshes the access token, asks AttendanceProvider for a Meeting at the clicked
 * place, turns it into a NoteDTO and uploads it. Every outcome is handed back on the main thread
 * through postExecuteCallbackSaveFootPrint, which picks a success or failure notification on the
 * FootPrintView. The meeting field is set inside that coroutine and then read to build the note,
 * and each click overwrites it.
 */
package com.dalrinex.digitalpage.widget.footprintLegacy.event

import android.content.Context
import android.util.Log
import app.data.PreferenceRepository
import app.data.RepositoryBase
import app.util.AddressFormatterHolder
import app.util.DateTimes
import app.util.byteLength
import app.util.firstLineOf
import app.util.formatDateTime
import app.util.normalizeParagraphEnds
import app.util.sha1Hex
import app.util.stripHtmlTags
import exception.LoginRequiredException
import exception.NetworkUnavailableException
import exception.SaveFailedException
import com.dalrinex.digitalpage.data.remote.data.InlineTagNoteDTO
import com.dalrinex.digitalpage.data.remote.data.LocationInlineTagInNoteDTO
import com.dalrinex.digitalpage.data.remote.data.NoteDTO
import com.dalrinex.digitalpage.data.remote.data.TagInNoteDTO
import com.dalrinex.digitalpage.model.DateInlineTag
import com.dalrinex.digitalpage.model.Meeting
import com.dalrinex.digitalpage.model.PlaceInlineTag
import com.dalrinex.digitalpage.model.Tag
import com.dalrinex.digitalpage.widget.footprintLegacy.AttendanceProvider
import com.dalrinex.digitalpage.widget.footprintLegacy.FootPrintView
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.TimeZone
import java.net.UnknownHostException
import java.util.Locale
import java.util.UUID

class OnMeetingFootPrintClick constructor(context: Context, preferenceRepository: PreferenceRepository, footprintRepository: RepositoryBase) : OnFootPrintClick(context, preferenceRepository, footprintRepository) {

    /**
     * Assigned only inside clickProcess, so reading it before a click has fetched a meeting throws
     * UninitializedPropertyAccessException.
     */
    lateinit var meeting: Meeting
    /**
     * Every job from clickProcess runs in this scope, so network work stays off the main thread
     * and each view callback switches to Main explicitly.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * The body, hash and size all come from the raw HTML, while the title and summary come from
     * the tag-stripped, trimmed text. A fresh random guid is made on each call, so the same
     * meeting uploaded twice yields two distinct notes.
     */
    private fun getNoteDto(meeting: Meeting, context: Context): NoteDTO {
        val htmlContent: String = meeting.getHtmlTag(context)
        val strippedText = normalizeParagraphEnds(htmlContent).stripHtmlTags(emptyList()).trim()
        val title: String = strippedText.firstLineOf()
        // One instant is used for every timestamp, so created, updated and canceled always match.
        // The local* fields are formatted in the system zone and the others in UTC.
        val now = DateTimes.now()

        // When the address formatter returns null, the raw address is stored instead. The original
        // coordinates repeat the place coordinates, while the update coordinates stay 0.0. The tag
        // list holds the meeting tag first, then the domain tag.
        return NoteDTO(
            guid = UUID.randomUUID().toString(),
            title = title,
            body = htmlContent,
            bodyHash = htmlContent.sha1Hex(),
            size = htmlContent.byteLength(),
            summaryBody = strippedText,
            dateCreated = now.formatDateTime(TimeZone.UTC),
            dateUpdated = now.formatDateTime(TimeZone.UTC),
            dateCustomized = now.formatDateTime(TimeZone.UTC),
            localDateCreated = now.formatDateTime(TimeZone.currentSystemDefault()),
            localDateUpdated = now.formatDateTime(TimeZone.currentSystemDefault()),
            localDateCustomized = now.formatDateTime(TimeZone.currentSystemDefault()),
            latitude = meeting.meetingPlaceInlineTag.latitude,
            longitude = meeting.meetingPlaceInlineTag.longitude,
            locationName = meeting.meetingPlaceInlineTag.name,
            address = AddressFormatterHolder.formatAddress(Locale.getDefault(), meeting.meetingPlaceInlineTag.address) ?: meeting.meetingPlaceInlineTag.address,
            originalLatitude = meeting.meetingPlaceInlineTag.latitude,
            originalLongitude = meeting.meetingPlaceInlineTag.longitude,
            updateLatitude = 0.0,
            updateLongitude = 0.0,
            type = 11,
            tagList = arrayListOf(getTagDto(meeting.meetingTag), getTagDto(meeting.domainTag)),
            locationInlineTagList = arrayListOf(getLocationInlineTagDto(meeting.meetingPlaceInlineTag)),
            inlineTagList = arrayListOf(getInlineTagDto(meeting.meetingDate)),
        )
    }

    /**
     * Fields are passed by position, so their order must match the TagInNoteDTO constructor.
     */
    private fun getTagDto(tag: Tag): TagInNoteDTO {
        return TagInNoteDTO(
            tag.relationGuid,
            tag.name,
            tag.localDateCreated,
            tag.localDateUpdated,
            tag.dateCreated,
            tag.dateUpdated
        )
    }

    /**
     * Copies the date tag's identity, name, type and both timestamp pairs, passed by position in
     * the DTO constructor's order.
     */
    private fun getInlineTagDto(dateInlineTag: DateInlineTag): InlineTagNoteDTO {
        return InlineTagNoteDTO(
            dateInlineTag.relationGuid,
            dateInlineTag.dbName,
            dateInlineTag.type,
            dateInlineTag.localDateCreated,
            dateInlineTag.localDateUpdated,
            dateInlineTag.dateCreated,
            dateInlineTag.dateUpdated
        )
    }

    /**
     * Copies the place's name, address, coordinates and timestamps, passed by position in the
     * LocationInlineTagInNoteDTO constructor's order.
     */
    private fun getLocationInlineTagDto(placeInlineTag: PlaceInlineTag): LocationInlineTagInNoteDTO {
        return LocationInlineTagInNoteDTO(
            placeInlineTag.relationGuid,
            placeInlineTag.name,
            placeInlineTag.address,
            placeInlineTag.latitude,
            placeInlineTag.longitude,
            placeInlineTag.localDateCreated,
            placeInlineTag.localDateUpdated,
            placeInlineTag.dateCreated,
            placeInlineTag.dateUpdated
        )
    }

    override
    /**
     * The returned Job lets the caller cancel or await the whole save.
     */
    fun clickProcess(placeName: String, placeAddress: String, latLng: LatLng, view: FootPrintView): Job {
        return coroutineScope.launch {
            try {
                // Any failure here is reported as LoginRequiredException with isBusiness false,
                // because hasActiveCompany has not been queried yet at this point.
                footprintRepository.refreshAccessToken(context, preferenceRepository.getUserId())
            } catch(e: Exception) {
                withContext(Dispatchers.Main) {
                    postExecuteCallbackSaveFootPrint(false, view, null, false, LoginRequiredException("로그인이 안 되어있습니다."))
                }
                // Cancelling the launch scope before returning makes the caller's Job finish as
                // cancelled rather than as completed.
                this.cancel()
                return@launch
            }

            // Queried once after login succeeds and passed unchanged to every later callback.
            val isBusiness = footprintRepository.hasActiveCompany()

            try {
                meeting = AttendanceProvider(context, footprintRepository).meeting(placeName, placeAddress, latLng)
                // An empty place name counts as failure; the thrown RuntimeException falls into
                // the catch below and reaches the view as is.
                if (meeting.meetingPlaceInlineTag.name.isEmpty()) throw RuntimeException("Meeting Place is Null")
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    postExecuteCallbackSaveFootPrint(false, view, null, isBusiness, e)
                }
                this.cancel()
                return@launch
            }

            // Built before the upload so that the failure callbacks can still receive the note.
            val noteDto = getNoteDto(meeting, context)
            try {
                footprintRepository.uploadNote(context, noteDto)
                withContext(Dispatchers.Main) {
                    postExecuteCallbackSaveFootPrint(true, view, noteDto, isBusiness, null)
                }
            } catch (e: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    Log.e("MeetingClick", "clickProcess() : $e")
                    postExecuteCallbackSaveFootPrint(false, view, noteDto, isBusiness, NetworkUnavailableException(e.message))
                }
            } catch (e: Exception) {
                // 저장 실패
                withContext(Dispatchers.Main) {
                    Log.e("MeetingClick", "clickProcess() : $e")
                    postExecuteCallbackSaveFootPrint(false, view, noteDto, isBusiness, SaveFailedException(e.message))
                }
            }
        }
    }

    override
    /**
     * A true result needs a non-null note, since the !! throws otherwise. On failure without an
     * exception, a generic one is passed to the view.
     */
    suspend fun postExecuteCallbackSaveFootPrint(result: Boolean, view: FootPrintView, note: NoteDTO?, isBusiness: Boolean, exception: Exception?) {
        if (result) {
            view.notifySaveSuccess(context, FootPrintButtonState.MEETING, note!!, isBusiness)
        } else {
            view.notifySaveFail(context, exception ?: Exception("Dont save meeting"))
        }
    }

}

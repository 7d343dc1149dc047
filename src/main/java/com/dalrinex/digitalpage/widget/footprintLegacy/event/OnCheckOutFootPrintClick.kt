/*
 * Records a check-out when a footprint is clicked. On an IO coroutine it refreshes the access
 * token, has AttendanceProvider build a CheckOut for the clicked place, turns it into a NoteDTO
 * and uploads it. Every outcome goes back to the FootPrintView on the main thread through
 * postExecuteCallbackSaveFootPrint. Each failing stage reports its own exception:
 * LoginRequiredException for the token, the original error for building the check-out,
 * NetworkException for an unknown host, and SaveFailedException for any other upload error.
 */
package com.dalrinex.digitalpage.widget.footprintLegacy.event

import android.content.Context
import android.util.Log

import app.data.PreferenceRepository
import app.data.RepositoryBase

import app.util.AddressFormatterHolder
import app.util.byteLength
import app.util.firstLineOf
import app.util.formatDateTime
import app.util.normalizeParagraphEnds
import app.util.sha1Hex
import app.util.stripHtmlTags
import app.util.DateTimes

import exception.LoginRequiredException
import exception.NetworkException
import exception.SaveFailedException

import com.dalrinex.digitalpage.data.remote.data.InlineTagNoteDTO
import com.dalrinex.digitalpage.data.remote.data.LocationInlineTagInNoteDTO
import com.dalrinex.digitalpage.data.remote.data.NoteDTO
import com.dalrinex.digitalpage.data.remote.data.TagInNoteDTO
import com.dalrinex.digitalpage.model.CheckOut
import com.dalrinex.digitalpage.model.DateInlineTag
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

class OnCheckOutFootPrintClick(context: Context, preferenceRepository: PreferenceRepository, footprintRepository: RepositoryBase) :
    OnFootPrintClick(context, preferenceRepository, footprintRepository) {
    /**
     * Every clickProcess call launches on this scope, so repository work runs off the main thread,
     * and view callbacks switch to Dispatchers.Main with withContext.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Set anew on each click once AttendanceProvider returns. Reading it before the first
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var checkOut: CheckOut

    /**
     * Arguments are passed by position, so their order must match the InlineTagNoteDTO
     * constructor.
     */
    private fun getInlineTagDto(dateInlineTag: DateInlineTag): InlineTagNoteDTO {
        return InlineTagNoteDTO(
            dateInlineTag.relationGuid, dateInlineTag.dbName, dateInlineTag.type,
            dateInlineTag.localDateCreated, dateInlineTag.localDateUpdated, dateInlineTag.dateCreated,
            dateInlineTag.dateUpdated
        )
    }

    /**
     * Copies the place fields by position in the LocationInlineTagInNoteDTO constructor order.
     */
    private fun getLocationInlineTagDto(locationInlineTag: PlaceInlineTag): LocationInlineTagInNoteDTO {
        return LocationInlineTagInNoteDTO(locationInlineTag.relationGuid, locationInlineTag.name,
            locationInlineTag.address, locationInlineTag.latitude, locationInlineTag.longitude,
            locationInlineTag.localDateCreated, locationInlineTag.localDateUpdated, locationInlineTag.dateCreated,
            locationInlineTag.dateUpdated)
    }

    /**
     * The note keeps the raw HTML as body, and bodyHash and size are computed from that HTML.
     * summaryBody and the title come from the stripped, trimmed text. The note carries two tags
     * (checkOutTag first, then domainTag), one place inline tag and one date inline tag.
     */
    private fun getNoteDto(checkOut: CheckOut, context: Context): NoteDTO {
        val htmlTag = checkOut.getHtmlTag(context)
        val body = normalizeParagraphEnds(htmlTag).stripHtmlTags(emptyList()).trim()
        // The title is taken from the plain text, never from the HTML.
        val title = body.firstLineOf()
        val timeStamp = DateTimes.now()

        // formatAddress can return null, and then the note falls back to the unformatted address.
        // originalLatitude and originalLongitude repeat the current coordinates, and the update
        // coordinates are left at 0.0.
        val convertedAddress = AddressFormatterHolder.formatAddress(Locale.getDefault(), checkOut.checkOutPlaceInlineTag.address)

        // All six timestamps come from one instant, so created, updated and sync always match;
        // local fields use the system zone and the rest are UTC.
        return NoteDTO(
            guid = UUID.randomUUID().toString(), title = title, body = htmlTag,
            bodyHash = htmlTag.sha1Hex(), size = htmlTag.byteLength(), summaryBody = body,
            dateCreated = timeStamp.formatDateTime(TimeZone.UTC), dateUpdated = timeStamp.formatDateTime(TimeZone.UTC),
            dateCustomized = timeStamp.formatDateTime(TimeZone.UTC), localDateCreated = timeStamp.formatDateTime(TimeZone.currentSystemDefault()),
            localDateUpdated = timeStamp.formatDateTime(TimeZone.currentSystemDefault()), localDateCustomized = timeStamp.formatDateTime(TimeZone.currentSystemDefault()),
            latitude = checkOut.checkOutPlaceInlineTag.latitude, longitude = checkOut.checkOutPlaceInlineTag.longitude, locationName = checkOut.checkOutPlaceInlineTag.name,
            address = convertedAddress?: checkOut.checkOutPlaceInlineTag.address, originalLatitude = checkOut.checkOutPlaceInlineTag.latitude, originalLongitude = checkOut.checkOutPlaceInlineTag.longitude,
            updateLatitude = 0.0, updateLongitude = 0.0, 54,
            tagList = arrayListOf(getTagDto(checkOut.checkOutTag), getTagDto(checkOut.domainTag)),
            locationInlineTagList = arrayListOf(getLocationInlineTagDto(checkOut.checkOutPlaceInlineTag)),
            inlineTagList = arrayListOf(getInlineTagDto(checkOut.checkOutDate))
        )
    }

    /**
     * Maps the tag's fields by position into TagInNoteDTO.
     */
    private fun getTagDto(tag: Tag): TagInNoteDTO {
        return TagInNoteDTO(
            tag.relationGuid, tag.name, tag.localDateCreated, tag.localDateUpdated,
            tag.dateCreated, tag.dateUpdated
        )
    }

    /**
     * Returns the launched Job so the caller can join or cancel it. Each stage that fails reports
     * once and stops, so the upload runs only after the token and the check-out both succeed.
     */
    override fun clickProcess(
        placeName: String, placeAddress: String, latLng: LatLng,
        view: FootPrintView
    ): Job =
        coroutineScope.launch {
            // 토큰 가져오기 및 갱신
            try {
                // Any failure here, not only a login error, becomes LoginRequiredException.
                // isBusiness is passed as false because it has not been read yet.
                footprintRepository.refreshAccessToken(context, preferenceRepository.getUserId())
            } catch (ex: Exception) {
                withContext(Dispatchers.Main) {
                    postExecuteCallbackSaveFootPrint(false, view, null, false,
                        LoginRequiredException("로그인이 안 되어있습니다."))
                }
                // Cancels this job only, so a later clickProcess on the same instance still runs.
                this.cancel()
                return@launch
            }
            // Read once here and passed unchanged to every later callback.
            val isBusiness = footprintRepository.hasActiveCompany()

            try {
                val attendanceProvider = AttendanceProvider(context, footprintRepository)
                checkOut = attendanceProvider.checkOut(placeName, placeAddress, latLng)
                // An empty place name counts as a failure even when checkOut returned normally.
                // The throw is caught just below, so it takes the same failure callback.
                if (checkOut.checkOutPlaceInlineTag.name.isEmpty())
                    throw RuntimeException("CheckIn Place is Null")
            } catch (ex: Exception) {
                withContext(Dispatchers.Main) {
                    // The caught exception is passed through without wrapping, and no note exists
                    // yet, so null is sent.
                    postExecuteCallbackSaveFootPrint(false, view, null, isBusiness, ex)
                }
                this.cancel()
                return@launch
            }
            // Built before the upload try, so both the success callback and the failure callbacks
            // receive the same note.
            val noteDto = getNoteDto(checkOut, context)
            try {
                footprintRepository.uploadNote(context, noteDto)
                withContext(Dispatchers.Main) {
                    postExecuteCallbackSaveFootPrint(true, view, noteDto, isBusiness, null)
                }
            } catch (ne: UnknownHostException) {
                // Reached only for UnknownHostException. This catch must stay above the general
                // Exception catch, which would otherwise take it as a plain save failure.
                Log.e("CheckOutClick", "clickProcess() : $ne")

                withContext(Dispatchers.Main) {
                    postExecuteCallbackSaveFootPrint(
                        false, view, noteDto, isBusiness,
                        NetworkException(errorMessage = ne.message)
                    )
                }
            } catch (e: Exception) {
                // Any other upload error is wrapped so the view sees a save failure that carries
                // the original message.
                Log.e("CheckOutClick", "clickProcess() : $e")

                withContext(Dispatchers.Main) {
                    postExecuteCallbackSaveFootPrint(
                        false, view, noteDto, isBusiness,
                        SaveFailedException(errorMessage = e.message)
                    )
                }
            }
        }

    /**
     * Runs on the main thread, since clickProcess always calls it inside
     * withContext(Dispatchers.Main).
     */
    override suspend fun postExecuteCallbackSaveFootPrint(
        result: Boolean,
        view: FootPrintView,
        note: NoteDTO?,
        isBusiness: Boolean,
        exception: Exception?
    ) {
        // A true result requires a non-null note. In clickProcess, true is passed only after
        // uploadNote succeeds, together with noteDto.
        if (result)
            // Reports the save as a CHECK_OUT state. On failure, the default Exception below is
            // used only when the caller passed no exception.
            view.notifySaveSuccess(
                context,
                FootPrintButtonState.CHECK_OUT, note!!,
                isBusiness
            )
        else
            view.notifySaveFail(
                context,
                exception?: Exception("Dont save checkOUT")
            )
    }
}

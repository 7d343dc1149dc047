/*
 * Handles a tap on the normal footprint button by saving the chosen place as a new note, with the
 * work running off the main thread. clickProcess runs three steps in order on an IO coroutine:
 * refresh the access token, build a place tag, then upload a NoteDTO made by getNoteDto and
 * getLocationInlineTagDto. A failed token refresh, tag creation or upload ends the coroutine. That
 * result is passed on the main thread to postExecuteCallbackSaveFootPrint, which reports success
 * or failure to the FootPrintView.
 */
package com.dalrinex.digitalpage.widget.footprintLegacy.event

import android.content.Context
import android.util.Log

import app.data.PreferenceRepository
import app.data.RepositoryBase

import app.tagging.PlaceTagFactory

import app.util.AddressFormatterHolder
import app.util.byteLength
import app.util.firstLineOf
import app.util.formatDateTime
import app.util.normalizeParagraphEnds
import app.util.sha1Hex
import app.util.stripHtmlTags
import app.util.DateTimes

import exception.NetworkException
import exception.NotLoggedInException
import exception.SaveException

import com.dalrinex.digitalpage.R
import com.dalrinex.digitalpage.data.remote.data.LocationInlineTagInNoteDTO
import com.dalrinex.digitalpage.data.remote.data.NoteDTO
import com.dalrinex.digitalpage.model.PlaceInlineTag
import com.dalrinex.digitalpage.widget.footprintLegacy.FootPrintView
import com.google.android.gms.maps.model.LatLng

import java.net.UnknownHostException
import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.TimeZone

class OnNormalFootPrintClick(
    context: Context,
    preferenceRepository: PreferenceRepository,
    footprintRepository: RepositoryBase
) : OnFootPrintClick(context, preferenceRepository, footprintRepository) {

    /**
     * Each clickProcess call launches its own coroutine on this IO-backed scope. The returned Job
     * lets the caller cancel that one click.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    override fun clickProcess(placeName: String, placeAddress: String, latLng: LatLng, view: FootPrintView): Job {
        return coroutineScope.launch {
            try {
                // Any exception from reading the user id or refreshing the token is reported as
                // not logged in. isBusiness is passed as false because company state has not been
                // read yet.
                val currentCompanyId = preferenceRepository.getUserId()
                footprintRepository.refreshAccessToken(context, currentCompanyId)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    postExecuteCallbackSaveFootPrint(false, view, null, false, NotLoggedInException("로그인이 안 되어있습니다."))
                }
                // The return is what stops the rest of the block from running. cancel also marks
                // this coroutine's Job as cancelled.
                this.cancel()
                return@launch
            }

            // This is read only after the token refresh succeeds, and every later callback in this
            // coroutine reuses it.
            val isBusiness = footprintRepository.hasActiveCompany()

            // The try expression either yields the tag or reports a SaveException carrying the
            // factory's message and returns.
            val placeTag: PlaceInlineTag? = try {
                PlaceTagFactory.createPlaceTag(footprintRepository, placeName, placeAddress, latLng)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    postExecuteCallbackSaveFootPrint(false, view, null, isBusiness, SaveException(e.message))
                }
                this.cancel()
                return@launch
            }

            val noteDto = getNoteDto(placeTag!!, context)

            try {
                footprintRepository.uploadNote(context, noteDto)
                withContext(Dispatchers.Main) {
                    postExecuteCallbackSaveFootPrint(true, view, noteDto, isBusiness, null)
                }
            } catch (networkException: UnknownHostException) {
                withContext(Dispatchers.Main) {
                    Log.e("CheckOutClick", "clickProcess() : $networkException")
                    postExecuteCallbackSaveFootPrint(false, view, noteDto, isBusiness, NetworkException(networkException.message))
                }
            } catch (saveException: Exception) {
                Log.e("NormalClick", "clickProcess() : $saveException")
                withContext(Dispatchers.Main) {
                    postExecuteCallbackSaveFootPrint(false, view, noteDto, isBusiness, SaveException(saveException.message))
                }
            }
        }
    }

    /**
     * A true result requires a non-null note, and clickProcess passes one only after uploadNote
     * returns. A false result with a null exception falls back to a generic Exception.
     */
    override suspend fun postExecuteCallbackSaveFootPrint(
        result: Boolean,
        view: FootPrintView,
        note: NoteDTO?,
        isBusiness: Boolean,
        exception: Exception?
    ) {
        if (result) {
            view.notifySaveSuccess(context, FootPrintButtonState.NORMAL, note!!, isBusiness)
        }
        else {
            val e = exception ?: Exception("Don't save checkOUT")
            view.notifySaveFail(context, e)
        }
    }

    /**
     * Builds the body as a single paragraph that wraps the localized footprint string, with the
     * tag's HTML inserted into it. The preview is that body with paragraph ends normalized, tags
     * stripped and whitespace trimmed, and the title is the preview's first line.
     */
    private fun getNoteDto(placeTag: PlaceInlineTag, context: Context): NoteDTO {
        val rawHtml = context.resources.getString(R.string.footprint_tag_html, placeTag.getHtmlTag())

        val html = "<p>$rawHtml</p>"

        // bodyHash and size below are computed from this same html string, so they describe
        // exactly the body that is sent.
        val preview = normalizeParagraphEnds(html).stripHtmlTags(emptyList()).trim()
        val title = preview.firstLineOf()

        // The time is captured once, so all six date fields match. The date fields are formatted
        // in UTC and the localDate fields in the device's current zone.
        val rightNow = DateTimes.now()
        // If the formatter returns null for the default locale, the tag's raw address is used.
        val formattedAddress = AddressFormatterHolder.formatAddress(Locale.getDefault(), placeTag.address) ?: placeTag.address
        return NoteDTO(
            guid = UUID.randomUUID().toString(),
            title = title,
            body = html,
            bodyHash = html.sha1Hex(),
            size = html.byteLength(),
            summaryBody = preview,
            dateCreated = rightNow.formatDateTime(TimeZone.UTC),
            dateUpdated = rightNow.formatDateTime(TimeZone.UTC),
            dateCustomized = rightNow.formatDateTime(TimeZone.UTC),
            localDateCreated = rightNow.formatDateTime(TimeZone.currentSystemDefault()),
            localDateUpdated = rightNow.formatDateTime(TimeZone.currentSystemDefault()),
            localDateCustomized = rightNow.formatDateTime(TimeZone.currentSystemDefault()),
            latitude = placeTag.latitude,
            longitude = placeTag.longitude,
            locationName = placeTag.name,
            address = formattedAddress,
            originalLatitude = placeTag.latitude,
            originalLongitude = placeTag.longitude,
            updateLatitude = 0.0,
            updateLongitude = 0.0,
            type = 51,
            tagList = emptyList(),
            locationInlineTagList = arrayListOf(getLocationInlineTagDto(placeTag)),
            inlineTagList = emptyList()
        )
    }

    /**
     * Copies the tag field by field, keeping the tag's own timestamps rather than the note's.
     */
    private fun getLocationInlineTagDto(placeInlineTag: PlaceInlineTag): LocationInlineTagInNoteDTO {
        return LocationInlineTagInNoteDTO(
            relationGuid = placeInlineTag.relationGuid,
            name = placeInlineTag.name,
            address = placeInlineTag.address,
            latitude = placeInlineTag.latitude,
            longitude = placeInlineTag.longitude,
            localDateCreated = placeInlineTag.localDateCreated,
            localDateUpdated = placeInlineTag.localDateUpdated,
            dateCreated = placeInlineTag.dateCreated,
            dateUpdated = placeInlineTag.dateUpdated
        )
    }
}

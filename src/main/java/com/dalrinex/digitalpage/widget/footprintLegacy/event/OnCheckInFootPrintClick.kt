/*
 * Handles a check-in tap on the footprint widget: it refreshes the user's access token, asks
 * AttendanceProvider for a CheckIn at the tapped place, turns that check-in into a NoteDTO and
 * uploads it, then reports the outcome to the FootPrintView on the main thread. clickProcess runs
 * these stages in order on an IO coroutine and stops at the first failing stage. getNoteDto builds
 * the note from the check-in's HTML and its tags using the three mapping helpers, and
 * postExecuteCallbackSaveFootPrint chooses the view's success or failure callback.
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
import exception.UnexpectedException

import com.dalrinex.digitalpage.data.remote.data.InlineTagNoteDTO
import com.dalrinex.digitalpage.data.remote.data.LocationInlineTagInNoteDTO
import com.dalrinex.digitalpage.data.remote.data.NoteDTO
import com.dalrinex.digitalpage.data.remote.data.TagInNoteDTO
import com.dalrinex.digitalpage.model.CheckIn
import com.dalrinex.digitalpage.model.DateInlineTag
import com.dalrinex.digitalpage.model.PlaceInlineTag
import com.dalrinex.digitalpage.model.Tag
import com.dalrinex.digitalpage.widget.footprintLegacy.AttendanceProvider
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

class OnCheckInFootPrintClick: OnFootPrintClick {

  /**
   * Assigned only inside clickProcess, after AttendanceProvider.checkIn returns; as a lateinit
   * var, reading it before that assignment throws.
   */
  lateinit var checkIn: CheckIn

  constructor(
    context: Context,
    preferenceRepository: PreferenceRepository,
    footprintRepository: RepositoryBase
  ): super(context, preferenceRepository, footprintRepository)

  /**
   * Each click launches a new job in this IO scope, and every view callback switches to
   * Dispatchers.Main through withContext.
   */
  private val coroutineScope = CoroutineScope(Dispatchers.IO)

  /**
   * Copies a date inline tag field by field, keeping both the local and the server created and
   * updated dates.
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

  private fun getLocationInlineTagDto(placeInlineTag: PlaceInlineTag) : LocationInlineTagInNoteDTO {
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



  /**
   * The title, plain text, checksum and size all come from one HTML string; the checksum and byte
   * size are taken from the raw HTML, not from the stripped text.
   */
  private fun getNoteDto(checkIn: CheckIn, context: Context): NoteDTO {
    val htmlTag: String = checkIn.getHtmlTag(context)
    // Runs before the tags are stripped, so it still sees the HTML markup.
    val plainTextWithNewlines = normalizeParagraphEnds(htmlTag)
    val strippedPlainText = plainTextWithNewlines.stripHtmlTags(emptyList())
    val plainText = strippedPlainText.trim()
    // The title is the first line of the trimmed plain text.
    val title = plainText.firstLineOf()
    val nowDateTime = DateTimes.now()

    val androidLocale = Locale.getDefault() // For address formatting
    // Formatting uses the device's default locale; when the formatter returns null, the raw
    // address from the place tag is kept instead.
    var formattedAddress = AddressFormatterHolder.formatAddress(
      androidLocale,
      checkIn.checkInPlaceInlineTag.address
    )
    if (formattedAddress == null) formattedAddress = checkIn.checkInPlaceInlineTag.address

    // A fresh random GUID on every call, so uploading the same check-in twice gives two separate
    // notes.
    val guid = UUID.randomUUID().toString()
    val checksumSHA1 = htmlTag.sha1Hex()
    val size = htmlTag.byteLength()

    val kotlinTimeZoneUtc = TimeZone.UTC
    val kotlinTimeZoneLocal = TimeZone.currentSystemDefault()

    // All six timestamps render the same nowDateTime, so created and updated match; the first
    // three use UTC and the last three use the system time zone.
    val dateCreatedUtcStr = nowDateTime.formatDateTime(kotlinTimeZoneUtc)
    val dateUpdatedUtcStr = nowDateTime.formatDateTime(kotlinTimeZoneUtc)
    val localDateCreatedUtcStr = nowDateTime.formatDateTime(kotlinTimeZoneUtc) // UTC

    val dateCreatedLocalStr = nowDateTime.formatDateTime(kotlinTimeZoneLocal)
    val dateUpdatedLocalStr = nowDateTime.formatDateTime(kotlinTimeZoneLocal)
    val localDateCreatedLocalStr = nowDateTime.formatDateTime(kotlinTimeZoneLocal) // Local

    val latitude = checkIn.checkInPlaceInlineTag.latitude
    val longitude = checkIn.checkInPlaceInlineTag.longitude
    val placeName = checkIn.checkInPlaceInlineTag.name
    // The geofence centre is the check-in place itself, with a radius of 0.0.
    val geofence_latitude = checkIn.checkInPlaceInlineTag.latitude
    val geofence_longitude = checkIn.checkInPlaceInlineTag.longitude
    val geofence_radius = 0.0

    // The note always carries two tags (check-in tag, then domain tag), one place inline tag and
    // one date inline tag.
    val tags = ArrayList<TagInNoteDTO>()
    tags.add(getTagDto(checkIn.checkInTag))
    tags.add(getTagDto(checkIn.domainTag))

    val placeInlineTags = ArrayList<LocationInlineTagInNoteDTO>()
    placeInlineTags.add(getLocationInlineTagDto(checkIn.checkInPlaceInlineTag))

    val dateInlineTags = ArrayList<InlineTagNoteDTO>()
    dateInlineTags.add(getInlineTagDto(checkIn.checkInDate))

    return NoteDTO(
      guid,
      title,
      htmlTag,
      checksumSHA1,
      size,
      plainText,
      dateCreatedUtcStr,
      dateUpdatedUtcStr,
      localDateCreatedUtcStr,
      dateCreatedLocalStr,
      dateUpdatedLocalStr,
      localDateCreatedLocalStr,
      latitude,
      longitude,
      placeName,
      formattedAddress,
      geofence_latitude,
      geofence_longitude,
      geofence_radius,
      0.0,
      54,
      tags,
      placeInlineTags,
      dateInlineTags
    )
  }


  private fun getTagDto(tag: Tag) : TagInNoteDTO {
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
   * Returns the launched Job, so the caller can join or cancel it; each failure path notifies the
   * view and ends the coroutine early.
   */
  override fun clickProcess(
    placeName: String,
    placeAddress: String,
    latLng: LatLng,
    view: FootPrintView
  ): Job {
    return coroutineScope.launch {
      try {
        val userId = preferenceRepository.getUserId()
        footprintRepository.refreshAccessToken(context, userId)
      }catch (e: Exception) {
        withContext(Dispatchers.Main){
          postExecuteCallbackSaveFootPrint(false, view, null, false,
            LoginRequiredException("로그인이 안 되어있습니다."))
        }
        // cancel marks this coroutine's job cancelled, and return@launch ends the block so no
        // later stage runs.
        this.cancel()
        return@launch
      }

      // Read once after login so every later callback reports the same value.
      val isBusiness = footprintRepository.hasActiveCompany()

      try{
        val attendanceProvider = AttendanceProvider(context, footprintRepository)
        checkIn = attendanceProvider.checkIn(placeName,
          placeAddress,
          latLng)

        // An empty place name counts as a failed check-in; the exception is caught below and
        // passed to the view without wrapping.
        if (checkIn.checkInPlaceInlineTag.name.isEmpty()) {
          throw RuntimeException("CheckIn Place is Null")
        }

      }catch (e: Exception) {
        withContext(Dispatchers.Main){
          postExecuteCallbackSaveFootPrint(false, view, null, isBusiness, e)
        }
        this.cancel()
        return@launch
      }

      val note = getNoteDto(checkIn, context)


      try{
        footprintRepository.uploadNote(context, note)
         withContext(Dispatchers.Main){
          postExecuteCallbackSaveFootPrint(true, view, note, isBusiness, null)
        }
      }catch (ne: UnknownHostException) {
        withContext(Dispatchers.Main){
          Log.e("CheckOutClick", "clickProcess() : " + ne)
          postExecuteCallbackSaveFootPrint(false, view, note, isBusiness, NetworkException(ne.message))
        }
      }catch (e: Exception){
        withContext(Dispatchers.Main){
          Log.e("CheckOutClick", "clickProcess() : " + e)
          postExecuteCallbackSaveFootPrint(false, view, note, isBusiness, UnexpectedException(e.message))
        }
      }
    }
  }

  /**
   * On success note must be non-null because of the !! below; on failure a generic Exception
   * stands in when none is passed.
   */
  override suspend fun postExecuteCallbackSaveFootPrint(result: Boolean,
                                                        view: FootPrintView,
                                                        note: NoteDTO?,
                                                        isBusiness: Boolean,
                                                        exception: Exception?) {
    if(result){
      view.notifySaveSuccess(context,
        FootPrintButtonState.CHECK_IN,
        note!!,
        isBusiness)
    }else {
      view.notifySaveFail(context, exception ?: Exception("Dont save checkOUT"))
    }
  }
}

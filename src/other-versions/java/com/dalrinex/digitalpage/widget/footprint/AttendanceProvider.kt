/*
 * Builds CheckIn, CheckOut and Meeting records for the current moment and a given place. Each
 * method reads the time once from ClockHelper, then builds the date, place, author and
 * kind-specific tags through helpers that are all given the same FootprintRepository. The three
 * methods differ only in which record and which kind tag they produce.
 */
package com.dalrinex.digitalpage.widget.footprint

import android.content.Context

import c5.DateInlineTagHelper
import c5.PlaceInlineTagHelper
import c5.TagHelper

import com.dalrinex.digitalpage.model.CheckIn
import com.dalrinex.digitalpage.model.CheckOut
import com.dalrinex.digitalpage.model.Meeting
import com.google.android.gms.maps.model.LatLng

import d5.FootprintRepository

import e5.ClockHelper

class AttendanceProvider(
    private val context: Context,
    private val footprintRepository: FootprintRepository
) {

    /**
     * Place arguments may be null and go to PlaceInlineTagHelper.create unchanged. The context is
     * used only for its resources when building the check-in tag.
     */
    suspend fun checkIn(placeName: String?, addressName: String?, latLng: LatLng?): CheckIn {
        // Reading the clock once fixes the timestamp for the date tag before the suspending helper
        // calls run.
        val time = ClockHelper.now()
        return CheckIn(
            dateInlineTag = DateInlineTagHelper.fetch(footprintRepository, time),
            placeInlineTag = PlaceInlineTagHelper.create(footprintRepository, placeName, addressName, latLng),
            authorInlineTag = TagHelper.loadSavedTag(footprintRepository),
            checkInTag = TagHelper.checkInTag(footprintRepository, context.resources)
        )
    }

    suspend fun checkOut(placeName: String?, addressName: String?, latLng: LatLng?): CheckOut {
        val time = ClockHelper.now()

        return CheckOut(
            dateInlineTag = DateInlineTagHelper.fetch(footprintRepository, time),
            placeInlineTag = PlaceInlineTagHelper.create(footprintRepository, placeName, addressName, latLng),
            authorInlineTag = TagHelper.loadSavedTag(footprintRepository),
            checkOutTag = TagHelper.checkOutTag(footprintRepository, context.resources)
        )
    }

    suspend fun meeting(placeName: String?, addressName: String?, latLng: LatLng?): Meeting {
        val time = ClockHelper.now()

        return Meeting(
            dateInlineTag = DateInlineTagHelper.fetch(footprintRepository, time),
            placeInlineTag = PlaceInlineTagHelper.create(footprintRepository, placeName, addressName, latLng),
            authorInlineTag = TagHelper.loadSavedTag(footprintRepository),
            meetingTag = TagHelper.meetingTag(footprintRepository, context.resources)
        )
    }
}

/*
 * Builds check-in, check-out and meeting records for the footprint widget from a place name,
 * address and map position. Each method runs the same four suspending tag builders in turn against
 * the shared repository: a date tag for the current time, a place tag, an account tag and a text
 * tag. The methods differ only in which text tag builder they call and which record type they
 * return. Nothing is cached, so every call asks the repository for new tags.
 */
package com.dalrinex.digitalpage.widget.footprintLegacy

import android.content.Context
import app.data.RepositoryBase
import app.tagging.DateTagFactory
import app.tagging.PlaceTagFactory
import app.tagging.TagFactory
import app.util.DateTimes
import com.dalrinex.digitalpage.model.CheckIn
import com.dalrinex.digitalpage.model.CheckOut
import com.dalrinex.digitalpage.model.Meeting
import com.google.android.gms.maps.model.LatLng

class AttendanceProvider(private val context: Context, private val footprintRepository: RepositoryBase) {

    /**
     * The place name, address and position are passed on to PlaceTagFactory unchanged.
     */
    suspend fun checkIn(placeName: String, addressName: String, latLng: LatLng): CheckIn {
        // The time is read inside each call, so every record is stamped with the moment its own
        // method ran, not with a shared time.
        val date = DateTagFactory.createDateTag(
            footprintRepository, DateTimes.now()
        )
        val place = PlaceTagFactory.createPlaceTag(footprintRepository, placeName, addressName, latLng)
        val header = TagFactory.createAccountTag(footprintRepository)
        // The check-in record is the only one whose constructor takes the text tag before the
        // account tag.
        val description = TagFactory.createTextTag(footprintRepository, context.resources)
        return CheckIn(date, place, description, header)
    }

    suspend fun checkOut(placeName: String, addressName: String, latLng: LatLng): CheckOut {
        val date = DateTagFactory.createDateTag(
            footprintRepository, DateTimes.now()
        )
        val place = PlaceTagFactory.createPlaceTag(footprintRepository, placeName, addressName, latLng)
        val header = TagFactory.createAccountTag(footprintRepository)
        // The check-out record uses the alternate text tag instead of the check-in one.
        val description = TagFactory.createAltTextTag(footprintRepository, context.resources)
        return CheckOut(date, place, header, description)
    }

    suspend fun meeting(placeName: String, addressName: String, latLng: LatLng): Meeting {
        val date = DateTagFactory.createDateTag(
            footprintRepository, DateTimes.now()
        )
        val place = PlaceTagFactory.createPlaceTag(footprintRepository, placeName, addressName, latLng)
        val header = TagFactory.createAccountTag(footprintRepository)
        // Meetings get the default text tag, the third of the three text variants.
        val description = TagFactory.createDefaultTextTag(footprintRepository, context.resources)
        return Meeting(date, place, header, description)
    }
}

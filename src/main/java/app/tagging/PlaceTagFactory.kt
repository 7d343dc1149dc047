/*
 * Builds place inline tags from a name, an address and coordinates. Each tag gets a random UUID.
 * Latitude and longitude come from the LatLng, and four timestamps come from one DateTimes.now()
 * reading.
 */
package app.tagging

import app.data.RepositoryBase
import app.util.formatDateTime
import app.util.DateTimes
import com.dalrinex.digitalpage.model.PlaceInlineTag
import com.google.android.gms.maps.model.LatLng
import kotlinx.datetime.TimeZone
import java.util.UUID

object PlaceTagFactory {

    /**
     * Passes the place name, address and coordinates to buildPlaceTag in that order.
     */
    fun createPlaceTag(footprintRepository: RepositoryBase, placeName: String, addressName: String, latLng: LatLng): PlaceInlineTag {
        return buildPlaceTag(placeName, addressName, latLng)
    }

    /**
     * The time is read once, so the UTC pair and the system-zone pair describe the same instant.
     */
    fun buildPlaceTag(name: String, address: String, latLng: LatLng): PlaceInlineTag {
        val time = DateTimes.now()
        return PlaceInlineTag(
            UUID.randomUUID().toString(),
            name,
            latLng.latitude,
            latLng.longitude,
            address,
            time.formatDateTime(TimeZone.UTC),
            time.formatDateTime(TimeZone.UTC),
            time.formatDateTime(TimeZone.currentSystemDefault()),
            time.formatDateTime(TimeZone.currentSystemDefault())
        )
    }
}

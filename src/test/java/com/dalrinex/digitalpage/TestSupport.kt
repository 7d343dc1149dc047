package com.dalrinex.digitalpage

import android.location.Address
import android.location.Geocoder
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.io.IOException
import java.util.Locale
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import standin.LocalBackend

/**
 * Android's Geocoder for tests: it answers the addresses a test gives, or fails as told.
 */
@Implements(Geocoder::class)
class TestGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        failure?.let { throw it }
        return addresses.take(maxResults)
    }

    companion object {
        var addresses: List<Address> = emptyList()
        var failure: IOException? = null

        fun reset() {
            addresses = emptyList()
            failure = null
        }
    }
}

fun address(locale: Locale, country: String, admin: String, locality: String, thoroughfare: String, number: String) =
    Address(locale).apply {
        countryName = country
        adminArea = admin
        this.locality = locality
        this.thoroughfare = thoroughfare
        subThoroughfare = number
        setAddressLine(0, "$country $admin $locality $thoroughfare $number")
    }

/** The local backend with one Korean and one English place of Google's geocode shape. */
fun startBackend(): LocalBackend {
    val places: JsonArray = JsonParser.parseString(
        """[
        {"formatted_address": "Seoul", "types": ["street_address"],
         "geometry": {"location": {"lat": 37.4979, "lng": 127.0276}},
         "address_components": [
           {"long_name": "대한민국", "short_name": "KR", "types": ["country", "political"]},
           {"long_name": "서울특별시", "short_name": "서울특별시", "types": ["administrative_area_level_1"]},
           {"long_name": "강남구", "short_name": "강남구", "types": ["sublocality_level_1"]},
           {"long_name": "역삼동", "short_name": "역삼동", "types": ["sublocality_level_2"]},
           {"long_name": "강남역", "short_name": "강남역", "types": ["point_of_interest"]}]},
        {"formatted_address": "London", "types": ["street_address"],
         "geometry": {"location": {"lat": 51.5007, "lng": -0.1246}},
         "address_components": [
           {"long_name": "United Kingdom", "short_name": "GB", "types": ["country"]},
           {"long_name": "England", "short_name": "England", "types": ["administrative_area_level_1"]},
           {"long_name": "London", "short_name": "London", "types": ["locality"]},
           {"long_name": "Westminster", "short_name": "Westminster", "types": ["neighborhood"]},
           {"long_name": "Bridge Street", "short_name": "Bridge St", "types": ["route"]},
           {"long_name": "10", "short_name": "10", "types": ["street_number"]}]}
        ]"""
    ).asJsonArray
    return LocalBackend(0, places).start()
}

/** Sets a private static field (a singleton) back to null, so a test starts from a fresh one. */
fun clearSingleton(owner: Class<*>, field: String) {
    owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
}

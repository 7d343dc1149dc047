/*
 * Looks up an address for a coordinate with the platform Geocoder, takes only the first result and
 * builds a DpAddress through AddressFactory for the given locale. If the Geocoder throws, the
 * lookup goes to the optional fallback GeocodeService. An empty result gives null without
 * consulting the fallback.
 */
package com.dalrinex.digitalpage.service

import android.content.Context
import android.location.Geocoder
import app.tagging.AddressFactory
import com.dalrinex.digitalpage.model.DpAddress
import com.dalrinex.digitalpage.model.DpAddressComponentGeoCoderSdk
import com.google.android.gms.maps.model.LatLng
import java.util.Locale

class GeoCodeSdkService (private val context: Context,
                         private val geocodeService: GeocodeService?) :
    GeocodeService {

    override suspend fun getAddress(latLng: LatLng, locale: Locale): DpAddress? {
        val geocoder = Geocoder(context, locale)
        return try {
            val address = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
                ?.firstOrNull()
            // The locale passed in serves both the Geocoder query and AddressFactory, so the
            // address is built in the language it was looked up in.
            address?.let {
                AddressFactory(
                    locale,
                    DpAddressComponentGeoCoderSdk(it)).createAddress()
            }

        } catch (e: Exception) {
            // Geocoder 실패 시 대체 서비스로 조회
            geocodeService?.getAddress(latLng, locale)
        }
    }

}

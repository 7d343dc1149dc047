/*
 * Defines the suspend address-lookup contract. The get factory wraps a new GeocodeRestApiService
 * in a GeoCodeSdkService built with the given context, creating new instances on every call.
 */
package com.dalrinex.digitalpage.service

import android.content.Context

import com.dalrinex.digitalpage.model.DpAddress
import com.google.android.gms.maps.model.LatLng

import java.util.Locale

interface GeocodeService {
    /**
     * Returns null when no address is found.
     */
    suspend fun getAddress(latLng: LatLng, locale: Locale): DpAddress?

    companion object {
        fun get(context: Context): GeocodeService {
            return GeoCodeSdkService(context, GeocodeRestApiService())
        }
    }
}

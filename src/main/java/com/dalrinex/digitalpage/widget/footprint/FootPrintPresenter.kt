/*
 * Declares the events a footprint widget presenter handles: a button click with its place name,
 * address and coordinates, plus widget update, disable, refresh, delete and location change.
 */
package com.dalrinex.digitalpage.widget.footprint

import com.dalrinex.digitalpage.widget.footprintLegacy.event.FootPrintButtonState
import com.google.android.gms.maps.model.LatLng

interface FootPrintPresenter {
    fun clickFootPrintButton(state: FootPrintButtonState, placeName: String, placeAddress: String, latLng: LatLng)
    fun onUpdateWidget()
    fun onDisableWidget()
    fun refreshWidget()

    fun onChangeLocation()

    fun onDeleteWidget()
}

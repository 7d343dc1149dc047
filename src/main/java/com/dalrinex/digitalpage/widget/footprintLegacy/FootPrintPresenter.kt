/*
 * Declares what the footprint widget reports to its presenter: widget lifecycle events, location
 * changes, refresh requests, and a footprint button press carrying the button state and the place
 * to record.
 */
package com.dalrinex.digitalpage.widget.footprintLegacy

import com.dalrinex.digitalpage.widget.footprintLegacy.event.FootPrintButtonState
import com.google.android.gms.maps.model.LatLng

interface FootPrintPresenter {

    fun onUpdateWidget()

    fun onChangeLocation()

    fun refreshWidget()

    fun clickFootPrintButton(
        state: FootPrintButtonState,
        placeName: String,
        placeAddress: String,
        latLng: LatLng
    )

    fun onDisableWidget()

    fun onDeleteWidget()
}

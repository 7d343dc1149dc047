/*
 * Holds a place's name, address and coordinates, and formats the address for display.
 */
package com.dalrinex.digitalpage.model

import android.location.Address
import android.location.Location
import app.util.AddressFormatterHolder
import java.util.Locale

data class Place(
    //Place Information
    var name: String?,

    val addressUnderline : String?,
    val addressObj : Address?,

    //Location Information
    val location : Location,
    val latitude:Double?,
    val longitude:Double?
){
    /**
     * Returns empty text when the underlined address is null or empty. Otherwise it formats that
     * address with the device's default locale and falls back to empty text if the formatter
     * returns null.
     */
    fun getAddressDisplay() : String {
        if (addressUnderline.isNullOrEmpty())
            return EMPTY_STRING
        else
            return AddressFormatterHolder.formatAddress(Locale.getDefault(), addressUnderline) ?: EMPTY_STRING
    }
}

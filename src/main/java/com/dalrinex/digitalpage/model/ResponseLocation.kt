/*
 * Callback pair that delivers either a current location or a thrown error.
 */
package com.dalrinex.digitalpage.model

import android.location.Location

interface ResponseLocation {
    fun onCurrentLocation(location : Location)
    fun onThrowException(throwable : Throwable)
}

/*
 * Bridges Android location callbacks to DpLocationManager. Each fix is converted to a local
 * date-time and handed over for visit tracking, while provider state changes are only logged.
 */
package com.dalrinex.digitalpage.service

import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.util.Log
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

open class DpLocationListener(val dpLocationManager:DpLocationManager):LocationListener {

    override fun onLocationChanged(location: Location) {

        val latitude  = location.latitude
        val longitude = location.longitude
        // location.time is epoch milliseconds in UTC; converting with the system zone gives the
        // wall-clock time that DpLocation compares against today's date.
        val updateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(location.time), ZoneId.systemDefault())
        Log.d("locationManager", "update location date : "+updateTime)
        Log.d("locationManager", "update location : " + latitude + ", " + longitude+", "+updateTime)
        dpLocationManager.saveTodayVisitedLoactionToRealm(latitude, longitude, updateTime!!)

    }
    override fun onProviderDisabled(provider: String) {
        Log.d("locationManager", "provideer disabled : "+provider)
    }
    override fun onProviderEnabled(provider: String) {
        Log.d("locationManager", "provideer enabled : "+provider)
    }
    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        Log.d("locationManager", "provideer status changed : "+provider+", "+status +", "+extras)
    }
}

/*
 * Represents a visited point with optional arrival and departure times, and offers the checks the
 * location manager uses to decide whether a new fix continues the current visit. Distance comes
 * from Android's Location.distanceTo, and conversion to DpVisitLocation turns both times into
 * minute-precision strings.
 */
package com.dalrinex.digitalpage.service

import android.location.Location
import com.dalrinex.digitalpage.model.DpVisitLocation
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

open class DpLocation(val latitude: Double?=null, val longitude: Double?=null, var arrivalDateTime:LocalDateTime?=null, var departureDateTime:LocalDateTime?=null) {
    val TIME_DATE_FORMAT:String="yyyy-MM-dd HH:mm"

    fun isNearbyLocation(dpLocation:DpLocation, minDistance:Int):Boolean{
        if(latitude!=null && longitude!=null && dpLocation.latitude!=null && dpLocation.longitude!=null) {
            val thisLocation: Location = Location("thisLocation")
            thisLocation.latitude=this.latitude
            thisLocation.longitude=this.longitude

            val otherLocation: Location = Location("otherLocation")
            otherLocation.latitude=dpLocation.latitude
            otherLocation.longitude=dpLocation.longitude
            val distance:Float = thisLocation.distanceTo(otherLocation)
            // Example: with minDistance 100, points 80 m apart count as nearby and points 150 m
            // apart do not.
            return if (distance<= minDistance) true else false
        }
        // If either side lacks a coordinate, the points count as nearby, so the caller records no
        // departure.
        return true
    }
    fun isTodayVisitedLocation():Boolean{
        if(this.arrivalDateTime ==null) return false
        val todayDate: LocalDate = LocalDate.now()
        // Compares calendar dates in the device's default zone, so a visit whose arrival fell on
        // an earlier day is not today's.
        if(this.arrivalDateTime!!.toLocalDate()==todayDate){
            return true
        }else{
            return false
        }
    }
    fun toDpVisitLocation():DpVisitLocation{
        // Seconds are dropped, so 09:15:42 is stored as 09:15 with its date; null times stay null.
        val dtf = DateTimeFormatter.ofPattern(TIME_DATE_FORMAT)
        return DpVisitLocation(
            this.latitude,
            this.longitude,
            this.arrivalDateTime?.format(dtf),
            this.departureDateTime?.format(dtf)
        )
    }
}

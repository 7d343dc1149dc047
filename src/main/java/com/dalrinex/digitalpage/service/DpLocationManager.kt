/*
 * Tracks where the device stays by keeping the latest fix in a recent store and moving a finished
 * visit into the log store once the device moves away. It registers a DpLocationListener for GPS
 * updates, and that listener calls saveTodayVisitedLoactionToRealm for each fix.
 * stopLocationUpdate unregisters the listener and then closes both stores.
 */
package com.dalrinex.digitalpage.service

import androidx.core.content.ContextCompat
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import android.util.Log
import com.dalrinex.digitalpage.model.DpVisitLocation
import app.data.LocationLogStore
import app.data.LocationStore
import app.data.RecentLocationLogStore
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

open class DpLocationManager(val context:Context) {
    val locationManager:LocationManager
    val locationListener: LocationListener
    val realmDBRepository:LocationStore
    val recentLocationRealmDBRepository:LocationStore
    /**
     * Ten minutes in milliseconds (600000); used as the minimum time between GPS updates.
     */
    val LOCATION_REFRESH_TIME = 10 * 60 * 1000
    /**
     * In metres; used both as the minimum movement between updates and as the radius within which
     * a fix counts as the same place.
     */
    val LOCATION_REFRESH_DISTANCE = 100
    init{
        locationManager= context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationListener = DpLocationListener(this)
        realmDBRepository= LocationLogStore.getInstance()
        recentLocationRealmDBRepository = RecentLocationLogStore.getInstance()
    }

    /**
     * Only the first entry of the recent store is read, so that entry stands for the current
     * visit.
     */
    fun saveTodayVisitedLoactionToRealm(latitude:Double, longitude:Double, arrivalDateTime:LocalDateTime){
        //1 recent에 저장된 방문 위치 조회
        val todayVisitedRealmList = recentLocationRealmDBRepository.loadAll()
        if(todayVisitedRealmList!=null && todayVisitedRealmList.size>0){
            // If the first entry is null, the method returns without writing. The stored arrival
            // must parse with yyyy-MM-dd HH:mm, the format toDpVisitLocation writes.
            val todayLocationVisit = (todayVisitedRealmList.first() as DpVisitLocation?)?.let {
                DpLocation(it.latitude, it.longitude, LocalDateTime.parse(it.arrivalDateTime,
                    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
            } ?: return
            val dpCurrLocation:DpLocation= DpLocation(latitude, longitude, arrivalDateTime)
            // A stored visit from an earlier day is overwritten in the recent store without ever
            // reaching the log store.
            if(todayLocationVisit.isTodayVisitedLocation()){
                if(todayLocationVisit.isNearbyLocation(dpCurrLocation, LOCATION_REFRESH_DISTANCE)==false){
                    //저장된 위치와 멀때
                    val duration: Duration = Duration.between(todayLocationVisit.arrivalDateTime, arrivalDateTime)
                    // Arrival plus the elapsed time equals the new fix's time, so departure is
                    // when the device was first seen away. Example: arrival 09:00 and a new fix at
                    // 11:30 give departure 11:30.
                    todayLocationVisit.departureDateTime=todayLocationVisit.arrivalDateTime?.plus(duration)
                    //3 realm에 저장
                    realmDBRepository.write(todayLocationVisit.toDpVisitLocation())
                    //4 recent 교체
                    recentLocationRealmDBRepository.write(dpCurrLocation.toDpVisitLocation())
                }else{
                    //저장된 위치와 가까울때
                    //4 recent 교체
                    recentLocationRealmDBRepository.write(dpCurrLocation.toDpVisitLocation())
                }

            }else{
                //값이 있지만, 오늘 방문한 값이 아님. recent에 갱신
                //위치 추가
                recentLocationRealmDBRepository.write(dpCurrLocation.toDpVisitLocation())
            }
        }else{
            //값이 없음. recent에 추가
            //위치 추가
            recentLocationRealmDBRepository.write(DpLocation(latitude, longitude, arrivalDateTime).toDpVisitLocation())
        }
    }
    @SuppressLint("MissingPermission")
    fun startLocationUpdate(){
        // Registration goes ahead if either fine or coarse permission is granted, and returns
        // silently only when both are missing.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ){
            return
        }
        // With this overload, callbacks are delivered on the calling thread's looper.
        locationManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER,
            LOCATION_REFRESH_TIME.toLong(),
            LOCATION_REFRESH_DISTANCE.toFloat(),
            locationListener
        )
        Log.d("locationManager", "start location update")
    }
    fun stopLocationUpdate(){
        locationManager.removeUpdates(locationListener)
        //realm reop 관리
        realmDBRepository.close()
        recentLocationRealmDBRepository.close()
        Log.d("locationManager", "stop location update")
    }

}

package app.location

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.os.Looper
import android.util.Log
import com.dalrinex.digitalpage.data.local.LogDatabase
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import stay.StayCallback
import stay.StayHelper
import stay.StayLocation
import geolog.GeoLog

/**
 * 위치추적 담당
 * **/

class LocationTracker(private val context: Context) {

    /**
     * Background scope: the geocoder lookup and the database work launched from the stay callbacks
     * run off the main thread, one at a time in launch order, so a stay's exit time is written
     * after its row is saved.
     */
    private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))

    private val locationClient = LocationServices.getFusedLocationProviderClient(context)

    /**
     * Lazy because stayCallback is declared below. Building the helper eagerly would run before
     * stayCallback is set and pass it as null.
     */
    val helper: StayHelper by lazy { createHelper(this) }

    /**
     * Throws at construction if getInstance returns null.
     */
    private val logDatabase = LogDatabase.getInstance(context)!!

    //마지막 좌표값 보관
    var lastLocation: StayLocation? = null
        private set


    private val retryCount = 1
    private val intervalMillis = 10 * 60 * 1000L
    private val halfIntervalMillis = intervalMillis / 2
    /**
     * 5 * 12 * 1000 = 60,000 ms, one minute.
     */
    private val timeoutMillis = 5 * 12 * 1000


    //locationClient
    private val requestIntervalMillis = 5000L
    private val delayMillis = 1000
    /**
     * Half of the 600,000 ms interval, so 300,000 ms (five minutes).
     */
    private val expiryMillis = halfIntervalMillis
    private val cacheMillis = expiryMillis
    private val maxUpdates = 100

    /**
     * 좌표 변경을 알리기 위한 리스너
     *
     * */
    private val locationCallback = object : LocationCallback() {


        override fun onLocationResult(result: LocationResult) {
            // Only the newest fix in a batch goes to the helper.
            result.lastLocation?.let(::onLocation)
        }
    }

    private val stayCallback = object : StayCallback {

        override fun onStart() {

        }

        override fun onUpdate(location: StayLocation) {

        }

        override fun onStop(isInStay: Boolean, location: StayLocation) {
            // lastLocation is set before the launch, so updateLastGeoLog reads this stay.
            if (isInStay) {
                lastLocation = location
                scope.launch { updateLastGeoLog() }
            }
        }

        override fun onSave(location: StayLocation) {
            scope.launch { saveGeoLog(location) }
        }

        override fun onError(error: Throwable) {
            Log.e("StayCallback", "[NewPlacePageObserver - onError()] ${error.message}")
        }
    }

    private fun createHelper(locationTracker: LocationTracker): StayHelper {
        return StayHelper(locationTracker.stayCallback)
    }


    //위치 요청(LocationRequest) 객체를 생성하고 반환하는 함수
    fun createLocationRequest(): LocationRequest {
        return LocationRequest.create().apply {
            interval = requestIntervalMillis
            fastestInterval = requestIntervalMillis
            // Delivery ends after 100 fixes, about 500 s at the 5 s interval.
            numUpdates = maxUpdates

        }
    }

    //위치 정보를 갱신한다.
    fun onLocation(location: Location) {
        helper.update(location)
    }


    suspend fun saveGeoLog(stayLocation: StayLocation) {

        //날짜 저장 "yyyyMM"
        val format = SimpleDateFormat("yyyyMM")


        // getFromLocation blocks, so this runs on the IO scope. A failed lookup (no network,
        // no service) counts as no result.
        val geocoder = Geocoder(context, Locale.KOREA)
        val address = try {
            geocoder.getFromLocation(stayLocation.location.latitude, stayLocation.location.longitude, 1)
        } catch (e: IOException) {
            null
        }
        // 주소 검색 결과가 없으면 저장하지 않는다
        if (!address.isNullOrEmpty()) {
            var addr1 = address[0].getAddressLine(0)

            // Drops the country prefix so the stored address starts with the region.
            if (addr1.startsWith("대한민국 ")) {
                addr1 = addr1.removePrefix("대한민국 ")
            }

            // timeDeparture stays null until updateLastGeoLog finds this row by the stay id stored
            // as timeArrival.
            val log = GeoLog(
                timestamp = System.currentTimeMillis(),
                address = addr1,
                type = retryCount,
                latitude = stayLocation.location.latitude,
                longitude = stayLocation.location.longitude,
                timeArrival = stayLocation.id,
                timeDeparture = null,
                dateGroup = format.format(Date())
            )

            logDatabase.geoLogDao().insert(log)
        }
    }

    //위치 업데이트 시작
    fun startLocationUpdates() {
        // Without location permission, a warning is logged and no updates start.
        try {
            locationClient.requestLocationUpdates(
                createLocationRequest(),
                locationCallback,
                Looper.getMainLooper()
            )
        } catch (e: SecurityException) {
            Log.w("Place", e)
        }
    }

    //위치 업데이트 중지
    fun stopLocationUpdates() {
        locationClient.removeLocationUpdates(locationCallback)
        helper.stop()
    }

    //geoLog 업데이트
    suspend fun updateLastGeoLog() {
        lastLocation?.let { lastLocation ->
            logDatabase.geoLogDao().getGeoLog(lastLocation.id)?.also {
                it.timeDeparture = lastLocation.time
            }?.let {
                logDatabase.geoLogDao().insert(it)
            }
        }
    }
}

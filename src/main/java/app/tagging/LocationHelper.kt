/*
 * Gets one device location and hands it to a ResponseLocation. Missing permission or disabled
 * location services fail at once. Otherwise the fused provider's cached location is tried first.
 * If that fails or is null, a one-shot live update is requested. Fixes are handed over through the
 * context's main executor and kept in the shared lastLocation field.
 */
package app.tagging

import androidx.core.content.ContextCompat
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import app.util.PermissionUtilsHolder
import com.dalrinex.digitalpage.model.ResponseLocation
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import java.util.concurrent.Executor

object LocationHelper {

    /**
     * High-accuracy priority, applied by createLocationRequest to every live request.
     */
    private val PRIORITY: Int = LocationRequest.PRIORITY_HIGH_ACCURACY

    /**
     * Latest fix handed to a caller; written only inside executor tasks on both paths.
     */
    @SuppressLint("StaticFieldLeak")
    private var lastLocation: Location? = null

    /**
     * 위치 요청 설정을 만든다.
     */
    @SuppressLint("VisibleForTests")
    fun createLocationRequest(): LocationRequest {
        return LocationRequest.create().apply {
            setInterval(5000)
            setFastestInterval(3000)
            setPriority(PRIORITY)
            // A single update ends the request after the first fix, so the 5000 ms and 3000 ms
            // intervals only bound how soon that one fix may come.
            setNumUpdates(1)
        }
    }

    /**
     * 마지막 위치를 리퀘스트 한다
     */
    @SuppressLint("VisibleForTests")
    @Suppress("DEPRECATION")
    fun requestLocation(context: Context, responseLocation: ResponseLocation) {

        // 위치정보 체크(동의)여부
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) return responseLocation.onThrowException(SecurityException("No location permission"))

        // 위치 서비스 제공자 유무 체크
        if (!PermissionUtilsHolder.isLocationEnabled(context))
            // From here on, at least one of fine or coarse permission is granted; being denied
            // both is the only permission failure.
            return responseLocation.onThrowException(IllegalStateException("Location is turned off"))

        // The checks above answer responseLocation at once, on the calling thread.
        val executor = ContextCompat.getMainExecutor(context)
        // The same client serves the cached lookup and the fallback, so the fallback registers and
        // later removes its callback on this client.
        val client = LocationServices.getFusedLocationProviderClient(context)
        // A failed lookup, or a null cached result (no location known yet), requests live updates
        // instead.
        val onTaskComplete = { task: Task<*> ->
            if (task.isSuccessful && task.result != null) {
                // The fix is handed over as an executor task, so onCurrentLocation runs on the
                // main executor.
                executor.execute {
                    (task.result as Location).let {
                        // The cache is updated before the caller is told, so both hold the same
                        // fix.
                        lastLocation = it
                        responseLocation.onCurrentLocation(it)
                    }
                }
            } else {
                // A throw while registering the fallback is sent to onThrowException through the
                // executor instead of escaping the completion listener.
                try {
                    // If both permissions were revoked since the first check, this call returns
                    // silently and responseLocation gets no answer.
                    requestLocationUpdates(
                        context,
                        client,
                        responseLocation,
                        executor
                    )
                } catch (e: Exception) {
                    executor.execute {
                        responseLocation.onThrowException(e)
                    }
                }
            }
        }
        // Everything past the early checks is asynchronous; requestLocation returns before any
        // location or error is delivered.
        client.lastLocation.addOnCompleteListener(onTaskComplete)
    }

    /**
     * Registers a one-shot update callback on the main looper. It rechecks permission, hands the
     * first result over through the executor, then unregisters itself.
     */
    @SuppressLint("VisibleForTests")
    fun requestLocationUpdates(
        context: Context,
        client: FusedLocationProviderClient,
        responseLocation: ResponseLocation,
        executor: Executor
    ) {

        // 위치정보 체크(동의)여부
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) return

        // Callback created per request so it can remove only itself.
        val callback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {

                // The fix is cached and delivered later as an executor task, not inside the looper
                // callback.
                executor.execute {
                    lastLocation = locationResult.lastLocation
                    responseLocation.onCurrentLocation(lastLocation!!)
                }
                // Removal runs at once on the looper, before the queued delivery task, so no
                // second result is handled.
                client.removeLocationUpdates(this)
            }
        }

        // The main looper makes onLocationResult run on the main thread.
        client.requestLocationUpdates(createLocationRequest(), callback, Looper.getMainLooper())
    }
}

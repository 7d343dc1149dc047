/*
 * Refreshes a widget's address. Each start posts a foreground notification on API 26 and later,
 * requests the current location and reverse-geocodes it on the IO dispatcher. The result goes to
 * FootPrintWidgetAddressUpdater. Companion fields keep the last shown location and address across
 * service instances in the process and serve as a fallback when a lookup returns nothing for the
 * same spot or throws. Each location-callback outcome and each caught error ends in stopSelf.
 */
package com.dalrinex.digitalpage.service

import android.app.Service
import android.content.Intent
import android.content.res.Configuration
import android.location.Location
import android.os.Build
import android.os.IBinder
import android.util.Log

import com.dalrinex.digitalpage.R
import com.dalrinex.digitalpage.model.DpAddress
import com.dalrinex.digitalpage.model.ResponseLocation
import com.dalrinex.digitalpage.widget.footprintLegacy.FootPrintWidgetAddressUpdater

import com.google.android.gms.maps.model.LatLng

import java.util.Locale

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.tagging.LocationHelper
import app.util.LocationUtilsHolder
import app.util.NotificationHelperHolder.NotificationHelper

class WidgetRefreshAddressService : Service() {

    companion object {
        /**
         * Written only by updateWidgetAddress after the widget update succeeds, so the two caches
         * always match the last address shown.
         */
        private var locationCache: Location? = null
        private var dpAddressCache: DpAddress? = null
        /**
         * A hook that runs once, on the next onCreate, and is then cleared.
         */
        var onCreateListener: (() -> Unit)? = null
    }

    /**
     * IO, because getAddress performs a blocking network call.
     */
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO

    private fun startRequestLocation() {
        try {
            LocationHelper.requestLocation(applicationContext, object : ResponseLocation {
                override fun onCurrentLocation(location: Location) {
                    // A fresh scope per callback that this class never cancels, so the work can
                    // keep running after stopSelf.
                    CoroutineScope(dispatcher).launch {
                        try {
                            val geocodeService: GeocodeService =
                                GeocodeService.get(applicationContext)

                            // Uses the device's default locale, so the address language follows
                            // the system setting.
                            geocodeService.getAddress(
                                latLng = LatLng(location.latitude, location.longitude),
                                locale = Locale.getDefault()
                            )?.let {
                                updateWidgetAddress(it, location)
                                stopSelf()
                            } ?: run {
                                // With no address, the cached one is reused only if the new fix
                                // counts as the same location as the cached one; otherwise the
                                // widget keeps what it shows.
                                if (locationCache != null && LocationUtilsHolder.isSameLocation(
                                        locationCache!!,
                                        location
                                    )
                                ) {
                                    if (dpAddressCache != null) {
                                        // Shows the cached address with the new location, which
                                        // then becomes the cached location.
                                        updateWidgetAddress(
                                            dpAddressCache!!,
                                            location
                                        )
                                    }
                                }
                                stopSelf()
                            }
                        } catch (e: Exception) {
                            Log.e("WidgetAddressService", "getAddress failed: $e")

                            // when an error occurred, update prev address.
                            if (dpAddressCache != null && locationCache != null) {
                                // On a failure (no network, an unreadable answer), the previous
                                // address is shown with its cached location, not the new one.
                                updateWidgetAddress(
                                    dpAddressCache!!,
                                    locationCache!!
                                )
                            }
                            stopSelf()
                        }
                    }
                }

                // When location fails, the widget is left unchanged and the service ends.
                override fun onThrowException(throwable: Throwable) {
                    Log.e("WidgetAddressService", "startRequestLocation: $throwable")
                    stopSelf()
                }
            })
        } catch (e: Exception) {
            // Catches errors thrown synchronously by requestLocation itself, as opposed to those
            // reported through onThrowException.
            Log.e("WidgetAddressService", "startRequestLocation: $e")
            stopSelf()
        }
    }

    /**
     * Failures are logged and swallowed, and they leave both caches untouched.
     */
    private fun updateWidgetAddress(
        dpAddress: DpAddress,
        location: Location
    ) {
        try {
            FootPrintWidgetAddressUpdater.updateAddressView(application, dpAddress, location)
            locationCache = location
            dpAddressCache = dpAddress
        } catch (e: Exception) {
            Log.e("WidgetAddressService", "updateWidgetAddress: $e")
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        super.onCreate()
        // The listener is invoked and then cleared, so each one set fires for only one creation.
        onCreateListener?.invoke()

        if (onCreateListener != null)
            onCreateListener = null
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // Goes foreground before any location work; a service started with startForegroundService
        // must do so promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val title = getString(R.string.app_name)
            val content = getString(R.string.footprint_title)
            NotificationHelper.startForegroundNotification(this, 1, title, content)
        }

        // Each start command begins a new location request, even if an earlier one is still
        // running.
        startRequestLocation()

        // If the system kills the service, it is not restarted.
        return START_NOT_STICKY
    }
}

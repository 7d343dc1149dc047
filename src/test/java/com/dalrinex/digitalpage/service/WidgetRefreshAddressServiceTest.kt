/*
 * Checks that WidgetRefreshAddressService, started as Android starts it, turns the last known
 * location into an address. It writes that address into a placed footprint widget and keeps the
 * short name in shared preferences. Later runs fall back to the address cached by the first
 * successful run whenever the lookup gives nothing or fails, so the steps share one test and must
 * stay in this order. Lookups go to the TestGeocoder shadow and, when that throws, to the REST URL
 * set in a system property, which the test points at a closed server or at a page that is not
 * JSON.
 */
package com.dalrinex.digitalpage.service

import android.appwidget.AppWidgetManager
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import com.dalrinex.digitalpage.R
import com.dalrinex.digitalpage.TestGeocoder
import com.dalrinex.digitalpage.address
import com.dalrinex.digitalpage.grantLocation
import com.dalrinex.digitalpage.resetAppState
import com.dalrinex.digitalpage.settle
import com.dalrinex.digitalpage.startBackend
import com.dalrinex.digitalpage.widget.footprintLegacy.FootprintWidgetProvider
import java.io.IOException
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The address service locates, geocodes and writes the place into the footprint widget.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestGeocoder::class])
class WidgetRefreshAddressServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The preference file where the service writes widget.footprint.name.
     */
    private val prefs = context.getSharedPreferences("FlutterSharedPreferences", 0)

    @After
    fun reset() = resetAppState()

    /** Starts the service as Android would and waits until it stops itself. */
    private fun runService(): WidgetRefreshAddressService {
        val service = Robolectric.buildService(WidgetRefreshAddressService::class.java).create().startCommand(0, 1).get()
        settle { shadowOf(service).isStoppedBySelf }
        return service
    }

    @Test
    fun serviceShowsTheAddressAndFallsBackToItsCache() {
        // Without location permission the service stops at once.
        runService()
        grantLocation(context)
        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        val id = widgets.createWidget(FootprintWidgetProvider::class.java, R.layout.footprintlayout)
        // The service gets its position from this last known GPS fix; no fix is simulated.
        shadowOf(context.getSystemService(LocationManager::class.java)).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 37.5665; longitude = 126.978; time = 1 }
        )
        TestGeocoder.addresses = listOf(address(Locale.KOREA, "대한민국", "서울특별시", "중구", "세종대로", "110"))

        val service = runService()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("DigitalPage", shadowOf(notification).contentTitle)
        assertEquals("Footprint", shadowOf(notification).contentText)
        fun shown() = widgets.getViewFor(id).findViewById<TextView>(R.id.textFootPrintAddress)!!.text.toString()
        // The widget shows the short name, then the address parts joined by " ,", while the
        // preference keeps only the short name.
        assertEquals("세종대로 110, 110 세종대로 ,중구 ,서울특별시 ,대한민국", shown())
        assertEquals("세종대로 110", prefs.getString("widget.footprint.name", ""))

        // No address for the same place: the cached one is shown again.
        prefs.edit().clear().commit()
        TestGeocoder.addresses = emptyList()
        runService()
        assertEquals("세종대로 110", prefs.getString("widget.footprint.name", ""))

        // Geocoder and the REST service fail: the cached one is shown again.
        prefs.edit().clear().commit()
        // Started and stopped at once, this gives a URL that nothing listens on, so the REST
        // request cannot connect.
        val closed = startBackend().also { it.stop() }
        System.setProperty(GeocodeRestApiService.GEOCODE_URL_PROPERTY, closed.baseUrl() + "maps/api/geocode/json")
        TestGeocoder.failure = IOException("no geocoder")
        runService()
        assertEquals("세종대로 110", prefs.getString("widget.footprint.name", ""))
        // The widget keeps the text from the first successful run.
        assertEquals("세종대로 110, 110 세종대로 ,중구 ,서울특별시 ,대한민국", shown())

        // The REST service answers a page that is no JSON: the cached one is shown again.
        prefs.edit().clear().commit()
        val backend = startBackend()
        try {
            // An existing server but a path it does not serve, so the answer is not a geocode
            // JSON.
            System.setProperty(GeocodeRestApiService.GEOCODE_URL_PROPERTY, backend.baseUrl() + "no/such/page")
            runService()
            assertEquals("세종대로 110", prefs.getString("widget.footprint.name", ""))
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            backend.stop()
        }
    }
}

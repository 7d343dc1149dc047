/*
 * Drives DpLocationService, ActivityLogService and RecordingService through Robolectric's service
 * controller, then checks what they store and what their notifications show. Location fixes go in
 * through the shadow LocationManager, and the main looper is idled by simulated minutes so the
 * services see that time pass. Each fix also carries a wall-clock time of today counted from
 * 09:00, and the stored arrival and departure strings echo that time. TestGeocoder is installed as
 * a shadow so that address lookups can be given answers or made to fail. resetAppState runs after
 * every test because all the tests share the one application.
 */
package com.dalrinex.digitalpage.service

import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import app.data.LocationLogStore
import app.data.RecentLocationLogStore
import com.dalrinex.digitalpage.TestGeocoder
import com.dalrinex.digitalpage.address
import com.dalrinex.digitalpage.data.local.LogDatabase
import com.dalrinex.digitalpage.grantLocation
import com.dalrinex.digitalpage.model.DpVisitLocation
import com.dalrinex.digitalpage.resetAppState
import com.dalrinex.digitalpage.settle
import java.io.IOException
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The location logging, activity log and recording services, started as Android
 * starts a service.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestGeocoder::class])
class ServicesTest {
    /**
     * The Robolectric application, the source of every system service used below.
     */
    private val context = RuntimeEnvironment.getApplication()
    /**
     * simulateLocation hands a fix to the listeners registered for its provider, and
     * getRequestLocationUpdateListeners shows which listeners the services still hold.
     */
    private val locations = shadowOf(context.getSystemService(LocationManager::class.java))

    @After
    fun reset() = resetAppState()

    /** A fix at a time of today (minutes after 09:00), as the provider reports it. */
    private fun fix(provider: String, latitude: Double, longitude: Double, minutes: Long) = Location(provider).apply {
        this.latitude = latitude
        this.longitude = longitude
        // Example: minutes 45 gives today's 09:45 in the default zone, the same value the test
        // later expects back as a departure time.
        time = LocalDate.now().atTime(9, 0).plusMinutes(minutes).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // Stamps the fix with the current simulated elapsed time, so it is as fresh as the moment
        // it is delivered rather than dated at boot.
        elapsedRealtimeNanos = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime())
    }

    /**
     * idleFor moves the simulated clock forward and runs main-looper tasks that fall due in that
     * span; advance(0) runs only what is already due.
     */
    private fun advance(minutes: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(minutes, TimeUnit.MINUTES)

    @Test
    fun locationServiceLogsASameDayVisitAfterAMoveBeyond100m() {
        grantLocation(context)
        // A second start command keeps one listener.
        val controller = Robolectric.buildService(DpLocationService::class.java).create().startCommand(0, 1).startCommand(0, 2)
        val notification = shadowOf(controller.get()).lastForegroundNotification
        assertEquals("Location log", shadowOf(notification).contentTitle)
        assertEquals("Settings", notification.actions.single().title)

        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 37.5665, 126.9780, 0))
        advance(45)
        // About 0.39 km north and 1.06 km east of the first fix, roughly 1.1 km in all, so the
        // visit that began at 09:00 is closed at 09:45.
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 37.5700, 126.9900, 45))
        // Runs the work posted for the second fix before the stores are read.
        advance(0)

        val today = LocalDate.now()
        val visit = LocationLogStore.getInstance().loadAll()!!.last()
        // Both values are ISO dates followed by HH:mm, and they come from the fix times, not from
        // the simulated clock.
        assertEquals("$today 09:00" to "$today 09:45", visit.arrivalDateTime to visit.departureDateTime)
        val recent = RecentLocationLogStore.getInstance().loadAll().single()
        // The latest entry in the recent store is the new position, and its visit is still open.
        assertEquals(listOf(37.57, 126.99, null), listOf(recent.latitude, recent.longitude, recent.departureDateTime))

        controller.destroy()
        // Destroying the service must unregister its listener.
        assertTrue(locations.getRequestLocationUpdateListeners().isEmpty())

        // Started again after the stop, the service logs the next visit.
        Robolectric.buildService(DpLocationService::class.java).create().startCommand(0, 1)
        // Back at the first point at 10:30. The new instance never saw the 09:45 fix, yet it
        // closes the visit opened there, so that open visit outlives the first instance.
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 37.5665, 126.9780, 90))
        advance(0)
        val next = LocationLogStore.getInstance().loadAll()!!.last()
        assertEquals("$today 09:45" to "$today 10:30", next.arrivalDateTime to next.departureDateTime)
    }

    @Test
    fun activityLogServiceLogsAStayAndItsExit() = runBlocking {
        grantLocation(context)
        // The Geocoder answer must be in place before the stay is recognised, because the lookup
        // happens when the stay is saved.
        TestGeocoder.addresses = listOf(address(Locale.KOREA, "대한민국", "서울특별시", "중구", "세종대로", "110"))
        val controller = Robolectric.buildService(ActivityLogService::class.java).create().startCommand(0, 1)
        assertTrue(shadowOf(controller.get()).lastForegroundNotification != null)

        val arrival = fix(LocationManager.NETWORK_PROVIDER, 37.5665, 126.9780, 0)
        locations.simulateLocation(arrival)
        advance(6)
        // About 14 m from the arrival and six minutes later, which is enough for the stay to be
        // saved under arrival.time as its key.
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 37.5666, 126.9781, 6))
        val dao = LogDatabase.getInstance(context).geoLogDao()
        // The DAO is read on Dispatchers.IO, and the lookup is repeated on every call so that
        // settle can poll it.
        fun stay() = runBlocking(Dispatchers.IO) { dao.getGeoLog(arrival.time) }
        settle { stay() != null }
        // The stored address drops the country and joins the other parts with spaces.
        assertEquals("서울특별시 중구 세종대로 110", stay()!!.address)
        assertNull(stay()!!.timeDeparture)

        advance(1)
        // Roughly 2.5 km away; this fix's time becomes the stay's departure time.
        val leaving = fix(LocationManager.NETWORK_PROVIDER, 37.5800, 127.0000, 7)
        locations.simulateLocation(leaving)
        settle { stay()!!.timeDeparture == leaving.time }

        // A stay whose address lookup fails is not saved, and nothing crashes; the next stay is.
        val crashes = java.util.concurrent.CopyOnWriteArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Exceptions from background threads would reach the default handler unseen, so they are
        // collected here and asserted to be absent.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            TestGeocoder.failure = IOException("offline")
            // Snapshot of the lookup count, so the test can wait for exactly the lookup that
            // fails.
            val lookups = TestGeocoder.lookups
            advance(6)
            // Six minutes and about 14 m from the leaving fix, which makes a stay at that point
            // whose lookup throws.
            locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 37.5801, 127.0001, 13))
            settle { TestGeocoder.lookups > lookups }
            TestGeocoder.failure = null
            advance(1)
            // A far-off point; the stay here is looked up after failure has been reset to null.
            val next = fix(LocationManager.NETWORK_PROVIDER, 37.6000, 127.1000, 14)
            locations.simulateLocation(next)
            advance(6)
            locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 37.6001, 127.1001, 20))
            settle { runBlocking(Dispatchers.IO) { dao.getGeoLog(next.time) } != null }
            // The stay whose lookup failed, keyed by leaving.time, was never written.
            assertNull(runBlocking(Dispatchers.IO) { dao.getGeoLog(leaving.time) })
            assertEquals(emptyList<Throwable>(), crashes.toList())
        } finally {
            // Restored in finally so that later tests report crashes as usual.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }

        controller.destroy()
        assertTrue(locations.getRequestLocationUpdateListeners().isEmpty())
    }

    @Test
    fun recordingNotificationShowsEachActionWithItsTimeAndStopEndsTheService() {
        // Created without a start command; each action below then calls onStartCommand directly,
        // so the notification is already updated when the call returns.
        val service = Robolectric.buildService(RecordingService::class.java).create().get()
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        fun start(action: String, durationInMs: Int? = null) {
            val intent = Intent(context, RecordingService::class.java).setAction(action)
            // The extra is added only when a duration is given; ACTION_START and ACTION_UPDATE
            // send none and show 00:00.
            durationInMs?.let { intent.putExtra("durationInMs", it) }
            service.onStartCommand(intent, 0, 1)
        }
        // The service re-posts the notification under id 1 for every action.
        fun shown() = shadowOf(notifications.getNotification(1)).contentTitle.toString()

        start(RecordingService.ACTION_START)
        assertEquals("Recording 00:00", shadowOf(shadowOf(service).lastForegroundNotification).contentTitle)
        // 65,000 ms is 65 s, shown as 01:05.
        start(RecordingService.ACTION_PAUSE, 65_000)
        assertEquals("Paused 01:05", shown())
        // 3,725,000 ms is 3,725 s, or 62 min 5 s; minutes are not carried into hours, so it shows
        // 62:05.
        start(RecordingService.ACTION_TIME_REACHED, 3_725_000)
        assertEquals("Time limit reached 62:05", shown())
        start(RecordingService.ACTION_UPDATE)
        assertEquals("Recording 00:00", shown())
        start(RecordingService.ACTION_STOP)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}

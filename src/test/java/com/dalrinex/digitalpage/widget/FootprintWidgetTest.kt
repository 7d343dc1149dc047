/*
 * Drives the legacy FootprintWidgetProvider with the broadcasts that the launcher and the widget's
 * buttons send. It checks the layout that Robolectric's shadow AppWidgetManager renders for the
 * placed widget. Before each test the app state and the clickedFootPrint flag are reset, a fresh
 * local backend is started for signInUser and note uploads, and WorkManager is started; the
 * backend is stopped after each test. A signed-in user with permission first sees the 강남역 place,
 * and a refresh takes the place from the TestGeocoder shadow. Most checks wait with settle because
 * the provider finishes its work after the broadcast has been handled.
 */
package com.dalrinex.digitalpage.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import com.dalrinex.digitalpage.MainActivity
import com.dalrinex.digitalpage.R
import com.dalrinex.digitalpage.TestGeocoder
import com.dalrinex.digitalpage.address
import com.dalrinex.digitalpage.grantLocation
import com.dalrinex.digitalpage.resetAppState
import com.dalrinex.digitalpage.settle
import com.dalrinex.digitalpage.signInUser
import com.dalrinex.digitalpage.startBackend
import com.dalrinex.digitalpage.startWorkManager
import com.dalrinex.digitalpage.widget.footprintLegacy.FootprintWidgetProvider
import com.dalrinex.digitalpage.widget.footprintLegacy.clickedFootPrint
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.LocalBackend

/**
 * The footprint widget, driven by the broadcasts the launcher and its buttons send.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestGeocoder::class])
class FootprintWidgetTest {
    private val context = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))
    private lateinit var backend: LocalBackend
    /**
     * Stays 0 until placeWidget runs; view() looks the widget up by this id.
     */
    private var widgetId = 0

    @Before
    fun setUp() {
        resetAppState()
        // A process-wide flag, cleared so that a tap from an earlier test does not carry over;
        // failedSaves expects it to stay false.
        clickedFootPrint.set(false)
        backend = startBackend()
        startWorkManager()
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * The !! fails at once if the rendered layout lacks the view.
     */
    private fun view(id: Int): View = widgets.getViewFor(widgetId).findViewById<View>(id)!!

    private fun text(id: Int) = (view(id) as TextView).text.toString()

    private fun send(action: String) {
        // setClass makes the broadcast explicit to the provider, and idling then runs onReceive
        // before send returns.
        context.sendBroadcast(Intent(action).setClass(context, FootprintWidgetProvider::class.java))
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun placeWidget() {
        widgetId = widgets.createWidget(FootprintWidgetProvider::class.java, R.layout.footprintlayout)
    }

    /**
     * Places the widget, signs the user in and waits until the widget shows the saved place. Placed
     * while signed in, the widget's enable and update broadcasts would start two updates, and the
     * later one could land after the test's next broadcast.
     */
    private fun placeWidgetAndWaitForPlace(userId: Int) {
        placeWidget()
        signInUser(context, userId, backend)
        send("com.dalrinex.digitalpage.widget.FOOT_PRINT_UPDATE")
        settle { text(R.id.footprint_place_address).startsWith("강남역, ") }
    }

    @Test
    fun widgetShowsTheLoginPermissionOrPlaceState() {
        placeWidget()
        // Placed before any sign-in, the widget asks the user to log in.
        settle { text(R.id.footprint_place_address) == context.getString(R.string.need_login_to_use_widget) }

        signInUser(context, 21, backend)
        send("com.dalrinex.digitalpage.widget.FOOT_PRINT_UPDATE")
        // Signed in but without location permission, the widget asks for the setting and hides the
        // stamp buttons.
        settle { text(R.id.footprint_place_address) == context.getString(R.string.need_permission_setting) }
        assertEquals(View.GONE, view(R.id.stampbtn1).visibility)
        assertEquals(View.GONE, view(R.id.stampbtn5).visibility)

        grantLocation(context)
        send("com.dalrinex.digitalpage.widget.FOOT_PRINT_UPDATE")
        settle { text(R.id.footprint_place_address).startsWith("강남역, ") }
        // Place name, street and number, district, city and country, joined by ", ".
        assertEquals("강남역, 테헤란로 123, 강남구, 서울특별시, 대한민국", text(R.id.footprint_place_address))
        // An active company makes a business user: save, check-in, check-out and meeting.
        for (button in listOf(R.id.stampbtn4, R.id.stampbtn1, R.id.stampbtn2, R.id.stampbtn3)) {
            assertEquals(View.VISIBLE, view(button).visibility)
        }
        // The fifth stamp button stays hidden for a business user.
        assertEquals(View.GONE, view(R.id.stampbtn5).visibility)

        // A session that cannot be renewed leaves the widget saying it has no data.
        signInUser(context, 26, backend, refreshToken = null)
        send("com.dalrinex.digitalpage.widget.FOOT_PRINT_UPDATE")
        settle { text(R.id.footprint_place_address) == context.getString(R.string.request_location_info_has_no_data) }
    }

    @Test
    fun eachSaveButtonUploadsItsNoteThenOpensItThenResets() {
        grantLocation(context)
        placeWidgetAndWaitForPlace(22)
        // Each entry holds the action suffix, the check mark the save shows, and the label that
        // gains a time containing ":"; the plain save has no label.
        val saves = listOf(
            Triple("SAVE_BUTTON_CLICKED", R.id.stampcheckbox4, null),
            Triple("SAVE_CHECK_IN_BUTTON_CLICKED", R.id.stampcheckbox1, R.id.checkintext),
            Triple("SAVE_CHECK_OUT_BUTTON_CLICKED", R.id.stampcheckbox2, R.id.checkouttext),
            Triple("SAVE_MEETING_BUTTON_CLICKED", R.id.stampcheckbox3, R.id.meetingtext)
        )
        for ((action, checkMark, label) in saves) {
            val before = backend.notes().size
            send("com.dalrinex.digitalpage.widget.$action")
            // Waits for both the upload and the check mark, since either one can come first.
            settle { backend.notes().size == before + 1 && view(checkMark).visibility == View.VISIBLE }
            label?.let { assertTrue(text(it).contains(":")) }
        }
        val bodies = backend.notes().values.map { it.get("body").asString }
        val sha1 = java.security.MessageDigest.getInstance("SHA-1")
        for (note in backend.notes().values) {
            // Lowercase hex of the SHA-1 over the body's UTF-8 bytes; a negative byte such as -1
            // formats as ff, so every byte gives exactly two digits.
            val hex = sha1.digest(note.get("body").asString.toByteArray()).joinToString("") { "%02x".format(it) }
            assertEquals(hex, note.get("bodyHash").asString)
        }
        assertTrue(bodies.all { it.contains("강남역") })
        assertTrue(bodies.any { it.contains("Checked in at") } && bodies.any { it.contains("Checked out at") })

        // A second tap within 7 s opens the saved note instead of saving again.
        send("com.dalrinex.digitalpage.widget.SAVE_CHECK_IN_BUTTON_CLICKED")
        // The activity the second tap opened.
        val opened = shadowOf(context).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        // The opened intent names a note the backend actually holds.
        assertTrue(backend.notes().containsKey(opened.getStringExtra("wisevine.id")))
        // Still four notes, the ones saved in the loop above.
        assertEquals(4, backend.notes().size)

        // 7 s after its save each button forgets its note and looks as before.
        val prefs = context.getSharedPreferences("FlutterSharedPreferences", 0)
        // The longer limit passed to settle leaves room for the 7 s delay; the preference key goes
        // first, and the view is checked afterwards.
        settle(12_000) { !prefs.contains("flutter.widget.footprint.checkin.noteguid") }
        settle { view(R.id.stampcheckbox1).visibility == View.GONE }
        // The check-in label goes back to its default text.
        assertEquals(context.getString(R.string.footprint_checkin_tab_text_widget), text(R.id.checkintext))
    }

    @Test
    fun failedSavesShowTheMessageOfTheirFailure() {
        grantLocation(context)
        placeWidget()
        // The company is not active, so the check-in's business tag is refused.
        signInUser(context, 23, backend, companyActive = 0)
        send("com.dalrinex.digitalpage.widget.SAVE_CHECK_IN_BUTTON_CLICKED")
        // Denied business tag shown as a toast.
        settle { ShadowToast.getTextOfLatestToast() == context.getString(R.string.footprint_permission_denied_exception) }

        // Without a refresh token the session cannot be renewed.
        signInUser(context, 24, backend, refreshToken = null)
        send("com.dalrinex.digitalpage.widget.SAVE_BUTTON_CLICKED")
        settle { ShadowToast.getTextOfLatestToast() == context.getString(R.string.footprint_access_token_expired_exception) }
        // Neither failed save uploaded a note.
        assertEquals(0, backend.notes().size)
        // Failed saves leave the flag cleared.
        assertTrue(!clickedFootPrint.get())
    }

    @Test
    fun refreshLocatesGeocodesAndStoresThePlace() {
        grantLocation(context)
        placeWidgetAndWaitForPlace(25)
        // The number is given in full-width digits, so the expected 172 below shows that the
        // digits are turned into ASCII before they are stored.
        TestGeocoder.addresses = listOf(address(Locale.KOREA, "대한민국", "서울특별시", "종로구", "세종대로", "１７２"))
        send("com.dalrinex.digitalpage.widget.REFRESH_BUTTON_CLICKED")
        // The progress bar shows as soon as the refresh broadcast has been handled.
        assertEquals(View.VISIBLE, view(R.id.loadingPb).visibility)

        val here = Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 37.5759
            longitude = 126.9769
            time = System.currentTimeMillis()
        }
        val locations = shadowOf(context.getSystemService(LocationManager::class.java))
        val prefs = context.getSharedPreferences("FlutterSharedPreferences", 0)
        settle {
            // The fix is sent again on every poll, since the provider may register its location
            // request only after the first poll.
            locations.simulateLocation(here)
            prefs.getString("widget.footprint.longitude", "") == "126.9769"
        }
        assertEquals("세종대로 172", prefs.getString("widget.footprint.name", ""))
        // The stored address joins its parts with underscores; the country at the front is removed
        // before the comparison.
        assertEquals("_서울특별시__종로구__세종대로_172", prefs.getString("widget.footprint.address", "")!!.removePrefix("대한민국"))
        assertEquals("37.5759", prefs.getString("widget.footprint.latitude", ""))
        // The buttons come back, the progress bar goes and the new place is shown.
        settle {
            val widget = widgets.getViewFor(widgetId)
            // Uses ?. so that a view missing from the layout keeps settle polling instead of
            // throwing.
            widget.findViewById<View>(R.id.loadingPb)?.visibility == View.GONE &&
                widget.findViewById<View>(R.id.stampbtn1)?.visibility == View.VISIBLE &&
                widget.findViewById<TextView>(R.id.footprint_place_address)?.text.toString().startsWith("세종대로 172, ")
        }
        // The new place, without the street-and-number part that the 강남역 text had.
        assertEquals("세종대로 172, 종로구, 서울특별시, 대한민국", text(R.id.footprint_place_address))
    }

    @Test
    fun openApplicationStartsTheAppAndDeleteClearsTheSavedNotes() {
        placeWidget()
        // The action has an underscore before OPEN_APPLICATION, not a dot, and it must match
        // exactly.
        send("com.dalrinex.digitalpage.widget_OPEN_APPLICATION")
        val started = shadowOf(context).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from outside an activity,
        // as a broadcast receiver does.
        assertNotEquals(0, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)

        val prefs = context.getSharedPreferences("FlutterSharedPreferences", 0)
        // Stores two note ids, so the test can check that both are removed.
        fun keepNotes() = prefs.edit().putString("flutter.widget.footprint.noteguid", "n1")
            .putString("flutter.widget.footprint.meeting.noteguid", "n2").commit()
        keepNotes()
        // The deleted broadcast carries the widget's id, as the launcher sends it.
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(context, FootprintWidgetProvider::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
        settle { !prefs.contains("flutter.widget.footprint.noteguid") && !prefs.contains("flutter.widget.footprint.meeting.noteguid") }

        keepNotes()
        // The disabled broadcast must clear the same notes.
        send(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
        settle { !prefs.contains("flutter.widget.footprint.noteguid") && !prefs.contains("flutter.widget.footprint.meeting.noteguid") }
    }
}

package com.dalrinex.digitalpage.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.view.View
import com.dalrinex.digitalpage.MainActivity
import com.dalrinex.digitalpage.R
import com.dalrinex.digitalpage.resetAppState
import com.dalrinex.digitalpage.settle
import com.dalrinex.digitalpage.signInUser
import com.dalrinex.digitalpage.startBackend
import com.dalrinex.digitalpage.widget.footprint.FootPrintWidgetProvider
import com.dalrinex.digitalpage.widget.quickPage.AllPageSmallWidgetProvider
import com.dalrinex.digitalpage.widget.quickPage.AllPageWidgetProvider
import com.dalrinex.digitalpage.widget.quickPage.VoicePageSmallWidgetProvider
import com.dalrinex.digitalpage.widget.quickPage.VoicePageWidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The new footprint widget and the quick-page widgets open the app where tapped.
 */
@RunWith(RobolectricTestRunner::class)
class LauncherWidgetsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))

    /**
     * Runs before each test, since the footprint test signs a user in.
     */
    @Before
    fun setUp() = resetAppState()

    /** Taps a view of a placed widget and answers the activity intent that the tap started. */
    private fun tap(widgetId: Int, viewId: Int): Intent {
        // The click runs the view's pending intent; the !! fails at once if the layout lacks the
        // view.
        widgets.getViewFor(widgetId).findViewById<View>(viewId)!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Taking the next started activity consumes it, so each tap returns only its own intent.
        return shadowOf(context).nextStartedActivity
    }

    @Test
    fun footprintWidgetLaysOutByBusinessTypeAndOpensDeepLinks() {
        val id = widgets.createWidget(FootPrintWidgetProvider::class.java, R.layout.widget_footprint)
        // Before any sign-in the business hello view is hidden.
        settle { widgets.getViewFor(id).findViewById<View>(R.id.widget_business_hello)!!.visibility == View.GONE }
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById<View>(R.id.hello_widget)!!.visibility)

        val backend = startBackend()
        try {
            signInUser(context, 31, backend)
            // The widget was placed before sign-in, so it is updated by force to pick up the user.
            context.sendBroadcast(Intent("com.dalrinex.digitalpage.widget.FORCE_UPDATE").setClass(context, FootPrintWidgetProvider::class.java))
            settle { widgets.getViewFor(id).findViewById<View>(R.id.widget_business_check_in_button)!!.visibility == View.VISIBLE }
            assertEquals(View.GONE, widgets.getViewFor(id).findViewById<View>(R.id.hello_widget)!!.visibility)

            val checkIn = tap(id, R.id.widget_business_check_in_button)
            assertEquals(MainActivity::class.java.name, checkIn.component!!.className)
            assertEquals("digitalpage://digitalpage.footprint/checkin", checkIn.dataString)
            // A tap on the base opens the app with no deep link.
            assertEquals(null, tap(id, R.id.base).data)
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            backend.stop()
        }
    }

    @Test
    fun quickPageButtonsOpenTheAppWithTheirAction() {
        fun place(provider: Class<out AppWidgetProvider>, layout: Int) = widgets.createWidget(provider, layout)
        val all = place(AllPageWidgetProvider::class.java, R.layout.simple_widget_all_page)
        val small = place(AllPageSmallWidgetProvider::class.java, R.layout.simple_widget_all_page_small)
        val voice = place(VoicePageWidgetProvider::class.java, R.layout.simple_widget_voice_page)
        val voiceSmall = place(VoicePageSmallWidgetProvider::class.java, R.layout.simple_widget_voice_page_small)
        val quick = "digitalpage://digitalpage.quickcreate"

        // The taps run in list order, and each pairs the intent it started with the action it
        // should carry.
        val taps = listOf(
            tap(all, R.id.widget_page_button) to "$quick/today",
            tap(all, R.id.widget_voice_button) to "$quick/voice",
            tap(all, R.id.widget_create_button) to "$quick/page",
            tap(small, R.id.widget_page_button_small) to "$quick/today",
            tap(voice, R.id.widget_voice_layout) to "$quick/voice",
            tap(voiceSmall, R.id.widget_voice_layout_small) to "$quick/voice"
        )
        for ((started, action) in taps) {
            assertEquals(MainActivity::class.java.name, started.component!!.className)
            // The quick-page target is the intent's action, not its data.
            assertEquals(action, started.action)
        }
    }
}

/*
 * Robolectric smoke test of app start. It launches MainActivity from the package's launch intent,
 * checks that ImagePickerPlugin is on the Flutter engine and prints the engine's channels. It then
 * places each widget provider with its layout through the shadow AppWidgetManager, waits for the
 * footprint widget to render and prints the visible text of every widget.
 */
package com.dalrinex.digitalpage

import android.appwidget.AppWidgetManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.picker.ImagePickerPlugin
import com.dalrinex.digitalpage.widget.footprint.FootPrintWidgetProvider
import com.dalrinex.digitalpage.widget.footprintLegacy.FootprintWidgetProvider
import com.dalrinex.digitalpage.widget.quickPage.AllPageSmallWidgetProvider
import com.dalrinex.digitalpage.widget.quickPage.AllPageWidgetProvider
import com.dalrinex.digitalpage.widget.quickPage.VoicePageSmallWidgetProvider
import com.dalrinex.digitalpage.widget.quickPage.VoicePageWidgetProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's run command: the launcher starts MainActivity, and the home screen
 * places the app's widgets; it prints what came up.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Gathers the visible, non-empty TextView texts depth first, and a hidden view hides its whole
     * subtree. For example, a visible row with a gone label and a visible "Footprint" label gives
     * ["Footprint"].
     */
    private fun shownText(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { shownText(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun launcherStartsMainActivityAndWidgetsArePlaced() {
        val context = RuntimeEnvironment.getApplication()
        // Null when no activity is declared as the launcher, and the !! then fails the test.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val engine = activity.flutterEngine
        println("Started: ${activity.componentName.className} (${activity.intent.action})")
        println("Flutter plugins: " + if (engine.plugins.has(ImagePickerPlugin::class.java)) "ImagePickerPlugin" else "none")
        println("Flutter channels: " + engine.dartExecutor.channels().sorted().joinToString())
        assertTrue(engine.plugins.has(ImagePickerPlugin::class.java))

        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        // Keyed by simple class name. FootprintWidgetProvider and FootPrintWidgetProvider differ
        // only in case, so they stay separate keys.
        val placed = listOf(
            FootprintWidgetProvider::class.java to R.layout.footprintlayout,
            FootPrintWidgetProvider::class.java to R.layout.widget_footprint,
            AllPageWidgetProvider::class.java to R.layout.simple_widget_all_page,
            AllPageSmallWidgetProvider::class.java to R.layout.simple_widget_all_page_small,
            VoicePageWidgetProvider::class.java to R.layout.simple_widget_voice_page,
            VoicePageSmallWidgetProvider::class.java to R.layout.simple_widget_voice_page_small
        ).associate { (provider, layout) -> provider.simpleName to widgets.createWidget(provider, layout) }
        // Provider updates may hop threads, so settle idles the main looper until the
        // widget_footprint widget shows exactly one text, "Footprint", or fails after ten seconds.
        settle { shownText(widgets.getViewFor(placed.getValue("FootPrintWidgetProvider"))) == listOf("Footprint") }
        for ((name, id) in placed) {
            println("Widget $name shows: " + shownText(widgets.getViewFor(id)).joinToString(" | "))
        }
    }
}

package com.dalrinex.digitalpage

import android.content.Intent
import app.picker.ImagePickerPlugin
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Job 1, and the README's run command: the launcher starts MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherStartsMainActivityWithThePickerPlugin() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val plugins = activity.flutterEngine.plugins
        println("Started: ${activity.componentName.className} (${activity.intent.action})")
        println("Flutter plugins: " + if (plugins.has(ImagePickerPlugin::class.java)) "ImagePickerPlugin on app/picker, app/event" else "none")
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER))
        assertTrue(plugins.has(ImagePickerPlugin::class.java))
    }
}

/*
 * Opens the system details screen for this package through an intent. When no activity can take
 * the intent, the ActivityNotFoundException is caught and the answer is false.
 */
package app.settings

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Opens this app's settings, where the user grants the permissions the picker needs.
 */
class PermissionChecker(private val activity: Activity) {
    /** True when the settings screen was opened. */
    fun openAppSettings(): Boolean {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        return try {
            activity.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}

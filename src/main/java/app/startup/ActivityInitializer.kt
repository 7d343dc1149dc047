/*
 * Creates the picker cache folder and any missing parents, so later writes into it can succeed.
 */
package app.startup

import android.app.Activity
import app.image.ImageFileUtils

/**
 * Prepares what the picker's handlers need once an activity is attached.
 */
object ActivityInitializer {
    fun initialize(activity: Activity) {
        ImageFileUtils.directory(activity).mkdirs()
    }
}

/*
 * Decides whether two Location fixes count as the same place by truncating latitude and longitude
 * to four decimal places and comparing the results.
 */
package app.util

import android.location.Location
import kotlin.math.floor
import kotlin.math.pow

abstract class LocationUtilsHolder {
    companion object LocationUtils {
        // Cuts the value off (no rounding) after the given number of decimal places.
        private fun truncate(value: Double, digitNumber: Int): Double {
            val shift = 10.0.pow(digitNumber)
            // floor truncates toward negative infinity, so 37.56789 becomes 37.5678 and -37.56789
            // becomes -37.5679.
            return floor(value * shift) / shift
        }

        fun isSameLocation(oldLocation: Location, newLocation: Location): Boolean {
            val cutIndex = 4
            return truncate(oldLocation.latitude, cutIndex) == truncate(
                newLocation.latitude,
                cutIndex
            ) && truncate(
                oldLocation.longitude,
                cutIndex
            ) == truncate(newLocation.longitude, cutIndex)
        }
    }
}

package stay

import android.location.Location

/**
 * A point of a stay: id is the time the stay began, time the moment it reports, location where
 * the device stays.
 */
data class StayLocation(val id: Long, val time: Long, val location: Location)

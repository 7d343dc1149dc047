/*
 * Holds one anchor fix and a stay flag. The first fix becomes the anchor. Later fixes within the
 * radius report onUpdate, and once the time since the anchor reaches STAY_MILLIS, a single onSave.
 * A fix beyond the radius reports onStop and becomes the new anchor. Any exception, including one
 * thrown by a callback, goes to onError.
 */
package stay

import android.location.Location

/**
 * Decides from successive fixes when the device stays at one place and when it leaves it: a stay
 * is STAY_MILLIS or more within STAY_RADIUS_METERS of the first fix there.
 */
class StayHelper(private val callback: StayCallback) {

    private var anchor: Location? = null
    private var inStay = false

    @Synchronized
    fun update(location: Location) {
        try {
            val place = anchor
            if (place == null) {
                watch(location)
                return
            }
            if (place.distanceTo(location) <= STAY_RADIUS_METERS) {
                callback.onUpdate(StayLocation(place.time, location.time, location))
                // Example: anchor at 0 ms, then fixes 40 m away at 240000 and 300000 ms. The first
                // only updates, the second also saves, and later nearby fixes never save again.
                if (!inStay && location.time - place.time >= STAY_MILLIS) {
                    inStay = true
                    callback.onSave(StayLocation(place.time, location.time, place))
                }
            } else {
                callback.onStop(inStay, StayLocation(place.time, location.time, place))
                watch(location)
            }
        } catch (e: Exception) {
            callback.onError(e)
        }
    }

    /** Forgets the watched place; a stay in progress is not ended, since the device has not left. */
    @Synchronized
    fun stop() {
        anchor = null
        inStay = false
    }

    private fun watch(location: Location) {
        anchor = location
        inStay = false
        callback.onStart()
    }

    companion object {
        const val STAY_RADIUS_METERS = 100f
        const val STAY_MILLIS = 5 * 60 * 1000L
    }
}

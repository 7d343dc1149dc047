/*
 * Receiver of StayHelper's events. Every call is made from inside StayHelper.update, on the
 * caller's thread and while it holds the helper's lock.
 */
package stay

/**
 * What StayHelper reports while it follows the device.
 */
interface StayCallback {
    /** A new place is being watched. */
    fun onStart()

    /** A fix near the watched place. */
    fun onUpdate(location: StayLocation)

    /** The device left the watched place; isInStay tells whether it had stayed there. */
    fun onStop(isInStay: Boolean, location: StayLocation)

    /** The device has stayed long enough at the watched place to call it a stay. */
    fun onSave(location: StayLocation)

    fun onError(error: Throwable)
}

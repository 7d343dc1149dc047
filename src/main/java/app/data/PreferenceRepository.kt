/*
 * Read and write contract for the widget's saved state. Note ids are keyed by button state, and
 * hasNoteId, setNoteId and clearNoteId each act on one state's id. Location, address, place name
 * and user id are only read here.
 */
package app.data

import com.dalrinex.digitalpage.widget.footprintLegacy.event.FootPrintButtonState
import com.google.android.gms.maps.model.LatLng

/**
 * What the footprint widget keeps between broadcasts: the signed-in user, the last place and the
 * note saved by each button.
 */
interface PreferenceRepository {
    fun hasNoteId(eventType: FootPrintButtonState): Boolean

    fun getNoteId(eventType: FootPrintButtonState): String

    fun getLocation(): LatLng

    fun getAddress(): String

    fun getPlaceName(): String

    fun getUserId(): Long

    fun setNoteId(eventType: FootPrintButtonState, noteId: String)

    fun clearNoteId(eventType: FootPrintButtonState)
}

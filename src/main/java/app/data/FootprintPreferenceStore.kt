/*
 * Persists footprint widget values through PreferenceHelper: a note id for each button state, plus
 * the saved location, address, place name and user id. NORMAL, CHECK_IN, CHECK_OUT and MEETING
 * each have their own key. getNoteId, setNoteId and clearNoteId must keep the same state-to-key
 * mapping so that a saved id can be found and removed again. Numbers are stored as strings and
 * parsed on every read.
 */
package app.data

import android.content.Context
import com.dalrinex.digitalpage.data.local.PreferenceHelper
import com.dalrinex.digitalpage.widget.footprintLegacy.event.FootPrintButtonState
import com.google.android.gms.maps.model.LatLng

public class FootprintPreferenceStore(context: Context, preference : PreferenceHelper) : PreferenceRepository{
    private val preferences = preference

    /**
     * True when the stored id is non-empty. For a state without a key, this throws just as
     * getNoteId does.
     */
    override fun hasNoteId(eventType: FootPrintButtonState): Boolean {
        return getNoteId(eventType).isNotEmpty()

    }

    override fun getNoteId(eventType: FootPrintButtonState): String {
        return when (eventType) {
            FootPrintButtonState.NORMAL -> preferences.getPreference("flutter.widget.footprint.noteguid")
            FootPrintButtonState.CHECK_IN -> preferences.getPreference("flutter.widget.footprint.checkin.noteguid")
            FootPrintButtonState.CHECK_OUT -> preferences.getPreference("flutter.widget.footprint.checkout.noteguid")
            // Any other state, such as REFRESH, has no key and throws IllegalArgumentException.
            FootPrintButtonState.MEETING -> preferences.getPreference("flutter.widget.footprint.meeting.noteguid")
            else -> throw IllegalArgumentException("Invalid FootprintButtonState")
        }
    }

    override fun getLocation(): LatLng {
        val latitude = preferences.getPreference("widget.footprint.latitude").toDouble()
        val longitude = preferences.getPreference("widget.footprint.longitude").toDouble()
        return LatLng(latitude, longitude)
    }

    override fun getAddress(): String {
        return preferences.getPreference("widget.footprint.address")
    }

    override fun getPlaceName(): String {
        return preferences.getPreference("widget.footprint.name")
    }

    /**
     * Parsed with toLong, so a non-numeric stored value throws NumberFormatException.
     */
    override fun getUserId(): Long {
        return preferences.getPreference("flutter._PreferenceKey.userId").toLong()
    }

    override fun setNoteId(eventType: FootPrintButtonState, noteId: String) {
        when (eventType) {
            FootPrintButtonState.NORMAL -> preferences.savePreference("flutter.widget.footprint.noteguid", noteId)
            FootPrintButtonState.CHECK_IN -> preferences.savePreference("flutter.widget.footprint.checkin.noteguid", noteId)
            FootPrintButtonState.CHECK_OUT -> preferences.savePreference("flutter.widget.footprint.checkout.noteguid", noteId)
            FootPrintButtonState.MEETING -> preferences.savePreference("flutter.widget.footprint.meeting.noteguid", noteId)
            // REFRESH has no note id, so saving it does nothing, whereas getNoteId throws for it.
            FootPrintButtonState.REFRESH -> {}
        }
    }

    override fun clearNoteId(eventType: FootPrintButtonState) {
        when (eventType) {
            FootPrintButtonState.NORMAL -> preferences.deletePreference("flutter.widget.footprint.noteguid")
            FootPrintButtonState.CHECK_IN -> preferences.deletePreference("flutter.widget.footprint.checkin.noteguid")
            FootPrintButtonState.CHECK_OUT -> preferences.deletePreference("flutter.widget.footprint.checkout.noteguid")
            FootPrintButtonState.MEETING -> preferences.deletePreference("flutter.widget.footprint.meeting.noteguid")
            // As in setNoteId, clearing REFRESH does nothing.
            FootPrintButtonState.REFRESH -> {}
        }
    }
}

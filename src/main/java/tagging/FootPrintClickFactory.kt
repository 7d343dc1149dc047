/*
 * Builds the click handler for a button state from the shared context and repositories. The when
 * must cover every state, so adding a state to FootPrintButtonState breaks the build here until it
 * is mapped. REFRESH throws IllegalArgumentException, since it has no footprint to save.
 */
package tagging

import android.content.Context
import app.data.PreferenceRepository
import app.data.RepositoryBase
import com.dalrinex.digitalpage.widget.footprintLegacy.event.FootPrintButtonState
import com.dalrinex.digitalpage.widget.footprintLegacy.event.OnCheckInFootPrintClick
import com.dalrinex.digitalpage.widget.footprintLegacy.event.OnCheckOutFootPrintClick
import com.dalrinex.digitalpage.widget.footprintLegacy.event.OnFootPrintClick
import com.dalrinex.digitalpage.widget.footprintLegacy.event.OnMeetingFootPrintClick
import com.dalrinex.digitalpage.widget.footprintLegacy.event.OnNormalFootPrintClick

/**
 * The click handler that saves the note of a footprint button.
 */
object FootPrintClickFactory {
    fun create(
        state: FootPrintButtonState,
        context: Context,
        footprintRepository: RepositoryBase,
        preferenceRepository: PreferenceRepository
    ): OnFootPrintClick = when (state) {
        // The handlers take the preference repository before the footprint repository, the reverse
        // of this method's parameter order.
        FootPrintButtonState.NORMAL -> OnNormalFootPrintClick(context, preferenceRepository, footprintRepository)
        FootPrintButtonState.CHECK_IN -> OnCheckInFootPrintClick(context, preferenceRepository, footprintRepository)
        FootPrintButtonState.CHECK_OUT -> OnCheckOutFootPrintClick(context, preferenceRepository, footprintRepository)
        FootPrintButtonState.MEETING -> OnMeetingFootPrintClick(context, preferenceRepository, footprintRepository)
        FootPrintButtonState.REFRESH -> throw IllegalArgumentException("Refresh saves no footprint")
    }
}

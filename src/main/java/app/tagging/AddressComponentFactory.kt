/*
 * Picks the address component class for a Google REST address from the locale. Only the language
 * is compared with Korean, so a Korean-language locale of any region gets the Korean component,
 * and every other language gets the English one.
 */
package app.tagging

import com.dalrinex.digitalpage.model.DpAddressComponent
import com.dalrinex.digitalpage.model.DpAddressComponentEnglish
import com.dalrinex.digitalpage.model.DpAddressComponentKorean
import com.dalrinex.digitalpage.model.GoogleRestApiAddress
import java.util.Locale

class AddressComponentFactory(private val locale: Locale, private val googleRestApiAddress: GoogleRestApiAddress) {

    fun createAddressComponent(): DpAddressComponent {
        return if (locale.language == Locale.KOREA.language) {
            DpAddressComponentKorean(googleRestApiAddress)
        } else {
            DpAddressComponentEnglish(googleRestApiAddress)
        }
    }
}

/*
 * Wraps an address component in a Korean or English address, chosen only by the locale's language.
 * A Korean-language locale of any region gets the Korean form, and all others get the English
 * form.
 */
package app.tagging

import com.dalrinex.digitalpage.model.DpAddress
import com.dalrinex.digitalpage.model.DpAddressComponent
import com.dalrinex.digitalpage.model.DpAddressEnglish
import com.dalrinex.digitalpage.model.DpAddressKorean
import java.util.Locale

class AddressFactory(private val locale: Locale, private val dpAddressComponent: DpAddressComponent) {

    fun createAddress(): DpAddress {
        return if (locale.language == Locale.KOREA.language) {
            DpAddressKorean(dpAddressComponent)
        } else {
            DpAddressEnglish(dpAddressComponent)
        }
    }
}

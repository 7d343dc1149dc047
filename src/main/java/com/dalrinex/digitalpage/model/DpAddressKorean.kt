/*
 * Builds Korean display and storage strings from an address component. Both join the seven
 * components captured at construction, from country down to subThoroughfare. address separates
 * them with single spaces and addressDbType with underscores, and both pass through
 * normalizeFullWidthDigits.
 */
package com.dalrinex.digitalpage.model

import app.util.normalizeFullWidthDigits

class DpAddressKorean(
    private val dpAddressComponent: DpAddressComponent
) : DpAddress {
    private val addressAtoms:List<String> = listOf(dpAddressComponent.country,dpAddressComponent.adminArea,dpAddressComponent.subAdminArea,dpAddressComponent.locality,dpAddressComponent.subLocality,dpAddressComponent.thoroughfare, dpAddressComponent.subThoroughfare)
    override val address: String
        get()  {
            // Trimming at each step keeps empty parts from adding extra spaces: "KR", "", "Seoul"
            // gives "KR Seoul".
            val fold = addressAtoms.reduce { acc, item -> (acc.trim() + " " + item.trim()).trim() }
            return fold.normalizeFullWidthDigits()
        }

    override val addressDbType: String
        get()  {
            // Unlike address, empty parts keep their underscore, so the position of each component
            // stays visible in the stored value.
            val fold = addressAtoms.reduce { acc, item ->
                (acc.trim() + "_" + item.trim()).trim()
            }

            return fold.normalizeFullWidthDigits()
        }

    override val majorName: String
        get() = dpAddressComponent.majorName.normalizeFullWidthDigits()

    override fun toString(): String {
        return "DpAddressKorean(dpAddressComponent=$dpAddressComponent)"
    }
}

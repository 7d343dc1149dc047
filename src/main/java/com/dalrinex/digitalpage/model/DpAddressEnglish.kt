/*
 * Builds English display and storage strings from an address component. address pairs smaller
 * units with larger ones and lists them most-detailed first with commas. addressDbType joins all
 * seven components with underscores. All three outputs pass through normalizeFullWidthDigits.
 */
package com.dalrinex.digitalpage.model

import app.util.normalizeFullWidthDigits

class DpAddressEnglish(
    private val dpAddressComponent: DpAddressComponent
) : DpAddress {
    /**
     * Component values are read once here at construction, so addressDbType reflects the component
     * as it was then.
     */
    private val addressAtoms:List<String> = listOf(dpAddressComponent.country,dpAddressComponent.adminArea,dpAddressComponent.subAdminArea,dpAddressComponent.locality,dpAddressComponent.subLocality,dpAddressComponent.thoroughfare, dpAddressComponent.subThoroughfare)
    override val address: String
        get()  {
            val options = listOf(
                (dpAddressComponent.subThoroughfare+ " "+dpAddressComponent.thoroughfare).trim()
                , (dpAddressComponent.subLocality+ " "+dpAddressComponent.locality).trim()
                , (dpAddressComponent.subAdminArea+ " "+dpAddressComponent.adminArea).trim()
                , dpAddressComponent.country.trim())

            // Every non-empty part after the first non-empty one gets a leading comma. Parts are
            // joined with spaces and only the ends are trimmed.
            val fold = options.reduce { acc, item ->
                var item = item
                // Example: parts "12 Main St", "", "IL", "USA" fold to "12 Main St  ,IL ,USA". The
                // empty part adds only a space, and each later non-empty part gets a comma because
                // the accumulator is no longer blank.
                if (item.isNotEmpty() && acc.isNotBlank()) {
                    item = ",$item" // 항목이 있으면 항목 앞에 , 표가 붙는다.
                }
                "$acc $item"
            }
            return fold.trim().normalizeFullWidthDigits()
        }

    override val addressDbType: String
        get()  {
            // Empty parts still add their underscore, so "KR", "Seoul", "" gives "KR_Seoul_"
            // before the remaining parts are appended.
            val fold = addressAtoms.reduce { acc, item ->
                (acc.trim() + "_" + item.trim()).trim()
            }

          return fold.normalizeFullWidthDigits()
        }

    override val majorName: String
        get() = dpAddressComponent.majorName.normalizeFullWidthDigits()
}

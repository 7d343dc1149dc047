/*
 * Adapts an Android Geocoder Address to the address-component interface, turning each nullable
 * field into an empty string with orEmpty. majorName joins thoroughfare and subThoroughfare. When
 * both are empty, it takes the first non-empty area from subLocality up to country.
 */
package com.dalrinex.digitalpage.model

import android.location.Address

class DpAddressComponentGeoCoderSdk(
    val address: Address
) : DpAddressComponent {

    override val adminArea: String
        get() {
            return address.adminArea.orEmpty()
        }

    override val country: String
        get() {
            return address.countryName.orEmpty()
        }

    override val locality: String
        get() {
            return address.locality.orEmpty()
        }

    override val majorName: String
        get() {
            try {

                // Example: thoroughfare Main St and subThoroughfare 12 give "Main St 12"; with
                // only subThoroughfare set, trim leaves "12".
                var majorNameTmp: String = "$thoroughfare $subThoroughfare".trim()

                if (majorNameTmp.isEmpty()) {
                    // Returns an empty string when every area name is empty too.
                    majorNameTmp =
                        listOf(subLocality, locality, subAdminArea, adminArea, country)
                            .find { it.isNotEmpty() } ?: return ""
                }
                return majorNameTmp
            } catch (e: Exception) {
                return ""
            }
        }


    override val subAdminArea: String
        get() {
            return address.subAdminArea.orEmpty()
        }

    override val subLocality: String
        get() {
            return address.subLocality.orEmpty()
        }

    override val subThoroughfare: String
        get() {
            return address.subThoroughfare.orEmpty()
        }

    override val thoroughfare: String
        get() {
            return address.thoroughfare.orEmpty()
        }
}

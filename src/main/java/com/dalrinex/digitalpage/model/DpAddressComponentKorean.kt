/*
 * Adapts a Google REST geocoding result to the address-component interface in Korean order, from
 * larger units to smaller: the route comes before the street number, and sublocalities are joined
 * in list order. Properties read the wrapped result on each access. Getters that index into lists
 * throw on short lists, while majorName and the sublocality join catch exceptions and return an
 * empty string.
 */
package com.dalrinex.digitalpage.model

class DpAddressComponentKorean (
    private val googleRestApiAddress: GoogleRestApiAddress
) : DpAddressComponent {

    override val adminArea: String
        get() {
            val list = googleRestApiAddress.adminAreas
            // Throws IndexOutOfBoundsException when adminAreas is empty.
            val admin1 = list[0]

            return admin1
        }

    override val country: String
        get() {
            return googleRestApiAddress.country
        }

    override val locality: String
        get() {
            return googleRestApiAddress.locality
        }

    override val majorName: String
        get() {
            try {
                var majorNameTmp: String = googleRestApiAddress.pointOfInterest

                if (majorNameTmp.isEmpty()) {
                    val thoroughfare = this.thoroughfare
                    val subThoroughfare = this.subThoroughfare

                    // Example: neighborhood empty, subLocalities [A, B, C], route R and
                    // streetNumber 5 give thoroughfare "B C", subThoroughfare "R 5", and majorName
                    // "B C R 5".
                    majorNameTmp = "$thoroughfare $subThoroughfare".trim()

                    if (majorNameTmp.isEmpty()) {
                        // POI가 없을 경우 subLocality ~ country 까지 순차적으로 스캔하여 최초로 문자가 있는 항목이 majorName이 된다.
                        majorNameTmp =
                            listOf(subLocality, locality, subAdminArea, adminArea, country)
                                .find { it.isNotEmpty() } ?: return ""
                    }
                }
                return majorNameTmp
            } catch (e: Exception) {
                return ""
            }
        }

    override val subAdminArea: String
        get() {
            val list = googleRestApiAddress.adminAreas
            // Throws IndexOutOfBoundsException when adminAreas has fewer than two entries.
            val admin2 = list[1]

            return admin2
        }

    override val subLocality: String
        get() {
            val list = googleRestApiAddress.subLocalities
            val admin3 = list[0]

            return admin3
        }

    override val subThoroughfare: String
        get() {
            if (googleRestApiAddress.premise.isNotEmpty()) {
                return googleRestApiAddress.premise
            }
            // The route precedes the number here, the reverse of the English adapter; empty parts
            // vanish through trim.
            return "${googleRestApiAddress.route} ${googleRestApiAddress.streetNumber}".trim()
        }

    override val thoroughfare: String
        get() {
            val neighborhood = googleRestApiAddress.neighborhood
            return neighborhood.ifEmpty { getSubLocalityLongNamesLevel2orHigher() }
        }

    // Joins the non-empty sub-localities after the first one, in order.
    private fun getSubLocalityLongNamesLevel2orHigher():String {
        try {
            val list = googleRestApiAddress.subLocalities
            val subList = list.drop(1)
            // Sublocalities after the first, with empty ones removed, are joined by single spaces.
            // An empty remainder makes reduce throw, which the catch turns into an empty string.
            val admin3  = subList
                .filter { it.isNotEmpty() }
                .reduce { summary, item ->

                    "$summary $item".trim()
                }
            return  admin3
        }catch (e:Exception){
            return  ""
        }

    }
}

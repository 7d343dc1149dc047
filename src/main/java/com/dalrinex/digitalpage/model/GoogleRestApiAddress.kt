/*
 * Wraps one geocode result and pulls named address parts out of it by matching each component's
 * type list. Every property is computed once, in declaration order, at construction, so its value
 * never changes afterward. A missing component or a failed lookup leaves that property as an empty
 * string.
 */
package com.dalrinex.digitalpage.model

import com.dalrinex.digitalpage.service.data.GoogleRestApiGeocodeResult

class GoogleRestApiAddress(val result : GoogleRestApiGeocodeResult) {

    companion object {
        internal const val typeCountry = "country"
        internal const val typeLocality = "locality"
        internal const val typeNeighborhood = "neighborhood"
        internal const val typePremise = "premise"
        internal const val typeRoute = "route"
        internal const val typeStreetNumber = "street_number"
        internal const val typePointOfInterest = "point_of_interest"

        /**
         * Builds type keys with the level appended; level 2 gives administrative_area_level_2, and
         * the same pattern applies to sublocality levels.
         */
        fun typeAdiminAres( level: Int) = "administrative_area_level_${level}"
        fun typeSubLocality( level: Int) = "sublocality_level_${level}"
    }


    /**
     * Returns the long name of the first component whose types include the key. Falls back to an
     * empty string when nothing matches or the scan throws, so callers never see null.
     */
    private fun getLongNameByType(_type : String) : String {
        try {
            return result.address_components.firstOrNull { it.types.contains(_type) }?.long_name ?: ""
        } catch (e :Exception){

        }
        return ""
    }

    val country = getLongNameByType(typeCountry)
    val locality = getLongNameByType(typeLocality)
    val neighborhood = getLongNameByType(typeNeighborhood)
    val premise = getLongNameByType(typePremise)
    val route = getLongNameByType(typeRoute)
    val streetNumber = getLongNameByType(typeStreetNumber)
    val pointOfInterest = getLongNameByType(typePointOfInterest)
    /**
     * Always yields five entries for levels 1 through 5, and a missing level becomes an empty
     * string.
     */
    val adminAreas = (1..5).map { getLongNameByType(typeAdiminAres(it)) }//5단계
    val subLocalities = (1..5).map { getLongNameByType(typeSubLocality(it)) }//5단계



}

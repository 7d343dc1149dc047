/*
 * Gson target for one geocode result: each address component keeps its long name and its type
 * tags.
 */
package com.dalrinex.digitalpage.service.data

/**
 * One result of Google's geocode JSON; the field names are those of the JSON.
 */
data class GoogleRestApiGeocodeResult(
    val address_components: List<AddressComponent>
) {
    data class AddressComponent(
        val long_name: String,
        val types: List<String>
    )
}

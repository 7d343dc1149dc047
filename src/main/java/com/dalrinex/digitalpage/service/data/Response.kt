package com.dalrinex.digitalpage.service.data

/**
 * Google's reverse-geocode answer, as Gson reads it.
 */
data class Response(
    val results: List<GoogleRestApiGeocodeResult>
)

/*
 * Looks up a street address for a coordinate by calling a JSON geocoding endpoint over HTTP.
 * getAddress builds the query, runs a blocking OkHttp call and parses the body with Gson. It
 * passes only the first result through getDpAddressComponent and AddressFactory to get a
 * DpAddress. The endpoint comes from a system property when one is set, or GOOGLE_URL otherwise.
 */
package com.dalrinex.digitalpage.service

import com.dalrinex.digitalpage.model.DpAddress
import com.dalrinex.digitalpage.model.DpAddressComponent
import com.dalrinex.digitalpage.model.GoogleRestApiAddress
import com.dalrinex.digitalpage.service.data.Response
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson

import java.util.Locale

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import app.tagging.AddressComponentFactory
import app.tagging.AddressFactory

class GeocodeRestApiService : GeocodeService {
    override suspend fun getAddress(latLng: LatLng, locale: Locale): DpAddress? {
        // Language comes from the locale and latlng is "latitude,longitude"; a German locale at
        // (52.5, 13.4) gives "?language=de&latlng=52.5,13.4".
        val url: String =
            "${System.getProperty(GEOCODE_URL_PROPERTY, GOOGLE_URL)}?language=${locale.language}&latlng=${latLng.latitude},${latLng.longitude}&key=YOUR_API_KEY"


        val request: Request =
            Request.Builder()
                .get()
                .url(url)
                .build()

        // At level NONE the interceptor logs nothing.
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        // execute() blocks the calling coroutine's thread, and network errors propagate to the
        // caller as exceptions; newBuilder shares the base client's connection pool.
        val response: ResponseBody? =
            client.newBuilder().addInterceptor(loggingInterceptor).build().newCall(request).execute().body

        var address: DpAddress? = null

        // string() reads the whole body into memory, and the JSON must match the Response model.
        response?.string()?.let {
            val res: Response = Gson().fromJson(it, Response::class.java)
            // no result for this position: report no address
            res.results.firstOrNull()?.let { result ->
                address = AddressFactory(
                    locale = locale,
                    dpAddressComponent = getDpAddressComponent(
                        locale = locale,
                        address = GoogleRestApiAddress(
                            result = result
                        )
                    )
                ).createAddress()
            }
        }

        // Stays null when the body is missing or the results list is empty.
        return address
    }

    /**
     * A single client per service instance backs every request it makes.
     */
    private val client: OkHttpClient = OkHttpClient()

    /**
     * Turns the raw result into address components for the given locale before AddressFactory
     * assembles the final address.
     */
    private fun getDpAddressComponent(
        locale: Locale,
        address: GoogleRestApiAddress
    ): DpAddressComponent {
        return AddressComponentFactory(locale, address)
            .createAddressComponent()
    }

    companion object {
        /** A run points the service at another endpoint, such as a local stand-in, with this property. */
        const val GEOCODE_URL_PROPERTY = "digitalpage.geocode.url"
        /**
         * Used when GEOCODE_URL_PROPERTY is not set.
         */
        private const val GOOGLE_URL: String =
            "https://maps.googleapis.com/maps/api/geocode/json"
    }
}

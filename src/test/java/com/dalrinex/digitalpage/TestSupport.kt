/*
 * Shared test fixtures. TestGeocoder shadows Geocoder.getFromLocation with answers held in static
 * state, and startBackend serves two canned geocode places. signInUser, grantLocation and
 * startWorkManager set up a user, location permission and WorkManager. clearSingleton and
 * resetAppState empty the static state, so one test does not leak into the next, and settle drives
 * the main looper until a condition holds.
 */
package com.dalrinex.digitalpage

import android.location.Address
import android.location.Geocoder
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.io.IOException
import java.util.Locale
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import standin.LocalBackend

/**
 * Android's Geocoder for tests: it answers the addresses a test gives, or fails as told.
 */
@Implements(Geocoder::class)
class TestGeocoder {
    /**
     * The call is counted first, so failing lookups count too. A set failure wins over the
     * addresses, and at most maxResults addresses are returned.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        lookups++
        failure?.let { throw it }
        return addresses.take(maxResults)
    }

    companion object {
        /**
         * Shared by every shadowed Geocoder in the process, so a test sets these before the code
         * under test runs.
         */
        var addresses: List<Address> = emptyList()
        var failure: IOException? = null
        /**
         * Volatile, so the test thread sees counts made on other threads. reset leaves this value
         * unchanged.
         */
        @Volatile var lookups = 0

        fun reset() {
            addresses = emptyList()
            failure = null
        }
    }
}

fun address(locale: Locale, country: String, admin: String, locality: String, thoroughfare: String, number: String) =
    Address(locale).apply {
        countryName = country
        adminArea = admin
        this.locality = locality
        this.thoroughfare = thoroughfare
        subThoroughfare = number
        setAddressLine(0, "$country $admin $locality $thoroughfare $number")
    }

/** The local backend with one Korean and one English place of Google's geocode shape. */
fun startBackend(): LocalBackend {
    // The Seoul place has no route or street number, while the London place has both, so tests
    // meet both partial and full component lists.
    val places: JsonArray = JsonParser.parseString(
        """[
        {"formatted_address": "Seoul", "types": ["street_address"],
         "geometry": {"location": {"lat": 37.4979, "lng": 127.0276}},
         "address_components": [
           {"long_name": "대한민국", "short_name": "KR", "types": ["country", "political"]},
           {"long_name": "서울특별시", "short_name": "서울특별시", "types": ["administrative_area_level_1"]},
           {"long_name": "강남구", "short_name": "강남구", "types": ["sublocality_level_1"]},
           {"long_name": "역삼동", "short_name": "역삼동", "types": ["sublocality_level_2"]},
           {"long_name": "강남역", "short_name": "강남역", "types": ["point_of_interest"]}]},
        {"formatted_address": "London", "types": ["street_address"],
         "geometry": {"location": {"lat": 51.5007, "lng": -0.1246}},
         "address_components": [
           {"long_name": "United Kingdom", "short_name": "GB", "types": ["country"]},
           {"long_name": "England", "short_name": "England", "types": ["administrative_area_level_1"]},
           {"long_name": "London", "short_name": "London", "types": ["locality"]},
           {"long_name": "Westminster", "short_name": "Westminster", "types": ["neighborhood"]},
           {"long_name": "Bridge Street", "short_name": "Bridge St", "types": ["route"]},
           {"long_name": "10", "short_name": "10", "types": ["street_number"]}]}
        ]"""
    ).asJsonArray
    return LocalBackend(0, places).start()
}

/** Sets a private static field (a singleton) back to null, so a test starts from a fresh one. */
fun clearSingleton(owner: Class<*>, field: String) {
    // getDeclaredField finds only fields declared on owner itself, and the null receiver works
    // only for a static field. A wrong name throws NoSuchFieldException.
    owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
}

/** Runs the main looper until the condition holds, for work that hops between threads. */
fun settle(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    // The condition is checked after each idle pass and before the timeout test, so it runs at
    // least once. With the default 10 s and 20 ms sleeps, that is at most about 500 passes.
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not reached in $timeoutMillis ms")
        Thread.sleep(20)
    }
}

/**
 * A signed-in user as the Flutter side leaves one: the user id in Flutter's preferences, a token
 * in the user's database, the companies, and the place the widget last saw.
 */
fun signInUser(
    context: android.content.Context,
    userId: Int,
    backend: LocalBackend,
    companyActive: Int = 1,
    refreshToken: String? = "refresh-$userId"
) {
    // Must be set before SessionManager.initialize, which reads the property only when it builds
    // the API.
    System.setProperty(app.session.SessionManager.API_URL_PROPERTY, backend.baseUrl())
    // Flutter's shared_preferences keeps its keys with the "flutter." prefix in this file. commit
    // writes synchronously, so the values are there before the code under test reads them.
    context.getSharedPreferences("FlutterSharedPreferences", 0).edit()
        .putString("flutter._PreferenceKey.userId", userId.toString())
        .putString("widget.footprint.name", "강남역")
        .putString("widget.footprint.address", "대한민국_서울특별시__강남구__테헤란로_123")
        .putString("widget.footprint.latitude", "37.4979")
        .putString("widget.footprint.longitude", "127.0276")
        .commit()
    val db = com.dalrinex.digitalpage.data.local.AppDatabase.getInstance(context, userId.toString())
    kotlinx.coroutines.runBlocking {
        // The row has expiresIn 0 and the given refresh token. Passing null makes
        // SessionManager.refreshAccessToken reject the refresh with AccessTokenExpiredException.
        db.accessTokenDao().setAccessToken(
            com.dalrinex.digitalpage.data.local.entity.AccessToken(userId, "expired", "Bearer", 0, refreshToken, "2026-12-01 00:00:00", "2026-12-01 09:00:00")
        )
    }
    // INSERT OR REPLACE lets a test sign the same user in again, and companyActive fills the third
    // column.
    db.openHelper.writableDatabase.execSQL(
        "INSERT OR REPLACE INTO third_party_company_5 VALUES (?, ?, ?, ?, ?, ?, ?)",
        arrayOf<Any>(1, "biz@example.com", companyActive, "디지털페이지", "DigitalPage", "2026-12-01 00:00:00", "2026-12-01 09:00:00")
    )
}

fun grantLocation(context: android.app.Application) {
    org.robolectric.Shadows.shadowOf(context).grantPermissions(
        android.Manifest.permission.ACCESS_FINE_LOCATION,
        android.Manifest.permission.ACCESS_COARSE_LOCATION
    )
}

/** Starts WorkManager as its library's manifest entry would, on a fresh instance. */
fun startWorkManager() {
    // Cleared before the provider starts, so it builds fresh instances for this test.
    clearSingleton(androidx.work.impl.WorkManagerImpl::class.java, "sDelegatedInstance")
    clearSingleton(androidx.work.impl.WorkManagerImpl::class.java, "sDefaultInstance")
    clearSingleton(androidx.startup.AppInitializer::class.java, "sInstance")
    // The authority is the package name plus ".androidx-startup", the provider that
    // androidx.startup declares.
    org.robolectric.Robolectric.setupContentProvider(
        androidx.startup.InitializationProvider::class.java, "com.dalrinex.digitalpage.androidx-startup"
    )
}

/** Forgets the stores and the session that earlier tests left in static fields. */
fun resetAppState() {
    // Both AppDatabase fields are cleared, so no earlier user's database or id carries over.
    clearSingleton(com.dalrinex.digitalpage.data.local.AppDatabase::class.java, "instance")
    clearSingleton(com.dalrinex.digitalpage.data.local.AppDatabase::class.java, "currentUserId")
    clearSingleton(com.dalrinex.digitalpage.data.local.LogDatabase::class.java, "instance")
    TestGeocoder.reset()
    // With both URL properties gone, later code falls back to its defaults unless a test sets them
    // again.
    System.clearProperty(app.session.SessionManager.API_URL_PROPERTY)
    System.clearProperty(com.dalrinex.digitalpage.service.GeocodeRestApiService.GEOCODE_URL_PROPERTY)
}

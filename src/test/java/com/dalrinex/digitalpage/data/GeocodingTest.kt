/*
 * Checks that GeocodeService turns a LatLng into a DpAddressKorean or DpAddressEnglish: first from
 * the platform Geocoder as replaced by TestGeocoder, then from the REST geocoding service when
 * that Geocoder throws. Each step sets TestGeocoder.addresses or TestGeocoder.failure before it
 * calls getAddress. A later assignment replaces the earlier canned result, so the steps run in the
 * order written. The fallback test points the REST service at a local backend through a system
 * property.
 */
package com.dalrinex.digitalpage.data

import com.dalrinex.digitalpage.TestGeocoder
import com.dalrinex.digitalpage.address
import com.dalrinex.digitalpage.resetAppState
import com.dalrinex.digitalpage.model.DpAddressEnglish
import com.dalrinex.digitalpage.model.DpAddressKorean
import com.dalrinex.digitalpage.service.GeocodeRestApiService
import com.dalrinex.digitalpage.service.GeocodeService
import com.dalrinex.digitalpage.startBackend
import com.google.android.gms.maps.model.LatLng
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * GeocodeService.get(context).getAddress(latLng, locale).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestGeocoder::class])
class GeocodingTest {
    /**
     * JUnit makes a new test instance for each method, so each test gets this service again from
     * the Robolectric application.
     */
    private val service = GeocodeService.get(RuntimeEnvironment.getApplication())

    /**
     * Runs after each test, since the tests change static TestGeocoder fields and a system
     * property.
     */
    @After
    fun reset() = resetAppState()

    @Test
    fun geocoderResultsBecomeKoreanAndEnglishAddresses() = runBlocking {
        // The house number is given in full-width digits, and every expected string below holds a
        // plain "123".
        TestGeocoder.addresses = listOf(address(Locale.KOREA, "대한민국", "서울특별시", "강남구", "테헤란로", "１２３"))
        // The locale picks the result type. Locale.KOREA gives DpAddressKorean here, and Locale.UK
        // gives DpAddressEnglish below.
        val korean = service.getAddress(LatLng(37.5, 127.0), Locale.KOREA)!!
        assertTrue(korean is DpAddressKorean)
        assertEquals("대한민국 서울특별시 강남구 테헤란로 123", korean.address)
        // The empty subAdminArea and subLocality leave doubled underscores in the key. Where both
        // are set further down, every gap is a single underscore.
        assertEquals("대한민국_서울특별시__강남구__테헤란로_123", korean.addressDbType)
        assertEquals("테헤란로 123", korean.majorName)

        TestGeocoder.addresses = listOf(address(Locale.UK, "United Kingdom", "England", "London", "Bridge Street", "10"))
        val english = service.getAddress(LatLng(51.5, -0.12), Locale.UK)!!
        assertTrue(english is DpAddressEnglish)
        // The English address runs from the smallest part to the country, with each later part
        // preceded by " ,".
        assertEquals("10 Bridge Street ,London ,England ,United Kingdom", english.address)
        // majorName puts the street before the number, the reverse of the full English address.
        assertEquals("Bridge Street 10", english.majorName)
        // With no street the address begins at the city.
        TestGeocoder.addresses = listOf(address(Locale.UK, "United Kingdom", "England", "London", "", ""))
        assertEquals("London ,England ,United Kingdom", service.getAddress(LatLng(51.5, -0.12), Locale.UK)!!.address)

        // Each part comes once, the city and the district included.
        TestGeocoder.addresses = listOf(address(Locale.KOREA, "대한민국", "경기도", "팔달구", "효원로", "1").apply { subAdminArea = "수원시"; subLocality = "인계동" })
        assertEquals("대한민국 경기도 수원시 팔달구 인계동 효원로 1", service.getAddress(LatLng(37.26, 127.03), Locale.KOREA)!!.address)
        // Asked with Locale.UK, the same Korean parts are expected to give the same underscore key
        // in Korean order.
        assertEquals("대한민국_경기도_수원시_팔달구_인계동_효원로_1", service.getAddress(LatLng(37.26, 127.03), Locale.UK)!!.addressDbType)

        TestGeocoder.addresses = emptyList()
        // An empty Geocoder list gives null, not an exception.
        assertNull(service.getAddress(LatLng(0.0, 0.0), Locale.UK))
    }

    @Test
    fun geocoderFailureFallsBackToTheRestServiceNearestPlace() = runBlocking {
        // The backend starts outside the try, so stop runs only for a backend that did start.
        val backend = startBackend()
        try {
            System.setProperty(GeocodeRestApiService.GEOCODE_URL_PROPERTY, backend.baseUrl() + "maps/api/geocode/json")
            // Every Geocoder lookup now throws, which sends getAddress to the REST URL set just
            // above.
            TestGeocoder.failure = IOException("grpc failed")

            val korean = service.getAddress(LatLng(37.49, 127.02), Locale.KOREA)!!
            assertTrue(korean is DpAddressKorean)
            // On this path majorName is expected to be a place name, not street plus number.
            assertEquals("강남역", korean.majorName)
            assertEquals("대한민국 서울특별시 강남구 역삼동", korean.address)

            val english = service.getAddress(LatLng(51.5, -0.12), Locale.ENGLISH)!!
            assertTrue(english is DpAddressEnglish)
            // The English majorName from REST holds the district after the street, and the full
            // address begins with it.
            assertEquals("10 Bridge Street Westminster", english.majorName)
            assertEquals("10 Bridge Street Westminster ,London ,England ,United Kingdom", english.address)
        } finally {
            backend.stop()
        }
    }
}

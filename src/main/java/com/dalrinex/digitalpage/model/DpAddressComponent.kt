package com.dalrinex.digitalpage.model

/**
 * adminArea(도), subAdminArea(시), locality(구), thoroughfare(동)
 *
 * 아래처럼 모두 없을 수도 있음
 * adminArea(null), subAdminArea(null), locality(null), thoroughfare(null), subThoroughfare(null)
 */
interface DpAddressComponent {

    /**
     * These are typed non-null, so implementations report a missing part as an empty string, never
     * null.
     */
    val adminArea: String
    val country: String
    val locality: String
    val majorName: String // example: 강남역 2번출구
    val subAdminArea: String
    val subLocality: String
    val subThoroughfare: String
    val thoroughfare: String
}

package com.dalrinex.digitalpage.model

/**
 * adminArea(도), subAdminArea(시), locality(구), thoroughfare(동)
 *
 * 아래처럼 모두 없을 수도 있음
 * adminArea(null), subAdminArea(null), locality(null), thoroughfare(null), subThoroughfare(null)
 */
interface DpAddress {
    /**
     * Values may be empty, since every address part can be missing.
     */
    val address: String
    val addressDbType: String
    val majorName: String
}

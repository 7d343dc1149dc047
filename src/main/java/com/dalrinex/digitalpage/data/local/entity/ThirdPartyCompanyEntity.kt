/*
 * Holds one third-party company record, with two tag-name fields and its UTC and local creation
 * timestamps.
 */
package com.dalrinex.digitalpage.data.local.entity

data class ThirdPartyCompanyEntity(
    val thirdCompanyId: Int,
    val businessEmail: String,
    val activateState: Int,
    val companyTagNm: String,
    val companyTagNmEn: String,
    val utcDateCreate: String,
    val localDateCreate: String
)

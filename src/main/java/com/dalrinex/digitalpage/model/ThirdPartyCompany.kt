/*
 * Holds one third-party company record; every field has a default, so it can also be built with no
 * arguments.
 */
package com.dalrinex.digitalpage.model

data class ThirdPartyCompany (
    var thirdPartyCompanyId: Int=0,
    var businessEmail: String? = null,
    var activateState: Boolean =false,
    var dateCreated: String?=null,
    var companyNm: String="",
    var companyNmEn: String="",

)

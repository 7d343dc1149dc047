/*
 * Place reference that renders itself as an inline HTML element.
 */
package com.dalrinex.digitalpage.model

import android.text.TextUtils

class PlaceInlineTag(val relationGuid:String, val name:String, val latitude: Double, val longitude: Double, val address: String, val dateCreated : String, val dateUpdated : String, val localDateCreated : String, val localDateUpdated : String) {
    /**
     * HTML-escapes both the guid and the name, so quotes or angle brackets cannot break the
     * markup; a name of a<b renders as a&lt;b.
     */
    fun getHtmlTag() : String{
        return "<fn-place class=\"digitalpage_inline_tag\" data-guid=\"${TextUtils.htmlEncode(relationGuid)}\">${TextUtils.htmlEncode(name)}</fn-place>"
    }

}

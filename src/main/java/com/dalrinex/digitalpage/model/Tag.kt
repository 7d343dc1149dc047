/*
 * Tag reference that renders itself as an HTML element.
 */
package com.dalrinex.digitalpage.model

import android.text.TextUtils

class Tag(val relationGuid:String, val name:String, val dateCreated : String, val dateUpdated : String, val localDateCreated : String, val localDateUpdated : String) {
    /**
     * Escapes the guid and prefixes the escaped name with #, so a name of work appears as #work
     * inside the element.
     */
    fun getHtmlTag() : String{
        return "<fn-tag class=\"digitalpage_tag\" data-guid=\"${TextUtils.htmlEncode(relationGuid)}\">#${TextUtils.htmlEncode(name)}</fn-tag>"
    }
}

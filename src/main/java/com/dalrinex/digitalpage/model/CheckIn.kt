/*
 * Bundles a check-in's date, place and two label tags, and getHtmlTag renders them as three HTML
 * paragraphs in that order.
 */
package com.dalrinex.digitalpage.model

import android.content.Context
import com.dalrinex.digitalpage.R

data class CheckIn(
    val checkInDate: DateInlineTag,
    val checkInPlaceInlineTag: PlaceInlineTag,
    val checkInTag: Tag,
    val domainTag: Tag
) {
    fun getHtmlTag(context : Context): String {

        val checkInDateTag = this.checkInDate.htmlTag
        // The place tag's HTML becomes the format argument of the localized checked_in string
        // resource.
        val checkInPlaceTag = context.resources.getString(R.string.checked_in, this.checkInPlaceInlineTag.getHtmlTag())
        val checkInLabelTag = this.domainTag.getHtmlTag() + "&nbsp;" + this.checkInTag.getHtmlTag()

        return "<p>" + checkInDateTag + "</p>" +
                "<p>" + checkInPlaceTag + "</p>" +
                "<p>" + checkInLabelTag + "</p>"
    }

}

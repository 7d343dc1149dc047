/*
 * Counterpart of the check-in model for leaving a place: getHtmlTag renders the date, the
 * localized checked-out place sentence and the labels as three HTML paragraphs.
 */
package com.dalrinex.digitalpage.model

import android.content.Context
import com.dalrinex.digitalpage.R

class CheckOut(
    val checkOutDate : DateInlineTag,
    val checkOutPlaceInlineTag: PlaceInlineTag,
    val checkOutTag: Tag,
    val domainTag: Tag
) {
    fun getHtmlTag(context : Context): String {
        val checkOutDateTag = this.checkOutDate.htmlTag
        val checkOutPlaceTag = context.resources.getString(R.string.checked_out, this.checkOutPlaceInlineTag.getHtmlTag())
        // The two labels are joined by a non-breaking space so they stay apart in the rendered
        // HTML.
        val checkOutLabelTag = this.domainTag.getHtmlTag() + "&nbsp;" + this.checkOutTag.getHtmlTag()

        return "<p>" + checkOutDateTag + "</p>" +
                "<p>" + checkOutPlaceTag + "</p>" +
                "<p>" + checkOutLabelTag + "</p>"

    }
}

/*
 * Bundles a meeting's tags, date and place, and renders them as HTML paragraphs.
 */
package com.dalrinex.digitalpage.model

import android.content.Context

data class Meeting(val meetingDate : DateInlineTag, val meetingPlaceInlineTag: PlaceInlineTag, val meetingTag: Tag, val domainTag: Tag) {
    /**
     * Emits three paragraphs in order: the meeting and domain tags joined by a non-breaking space,
     * then the date, then the place.
     */
    fun getHtmlTag(context: Context) : String {
        return "<p>${meetingTag.getHtmlTag()}&nbsp;${domainTag.getHtmlTag()}</p>" +
                "<p>${meetingDate.htmlTag}</p>" +
                "<p>${meetingPlaceInlineTag.getHtmlTag()}</p>"
    }

}

/*
 * Transfer object for an inline tag on a note.
 */
package com.dalrinex.digitalpage.data.remote.data

data class InlineTagNoteDTO(
    val relationGuid: String,
    val name: String,
    val type: Int,
    val localDateCreated: String,
    val localDateUpdated: String,
    val dateCreated: String,
    val dateUpdated: String,
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore both alarm dates,
     * which start null.
     */
    var dateAlarm: String? = null
        private set
    var localDateAlarm: String? = null
        private set
}

/*
 * Carries one tag attached to a note: relation id, name and four date strings.
 */
package com.dalrinex.digitalpage.data.remote.data

data class TagInNoteDTO(
    val relationGuid: String,
    val name: String,
    val localDateCreated: String,
    val localDateUpdated: String,
    val dateCreated: String,
    val dateUpdated: String
)

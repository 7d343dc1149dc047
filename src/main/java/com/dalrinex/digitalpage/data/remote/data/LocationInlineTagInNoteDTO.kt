/*
 * Transfer object for a location tag on a note, carrying its address, coordinates, and server and
 * local timestamps.
 */
package com.dalrinex.digitalpage.data.remote.data

data class LocationInlineTagInNoteDTO(
    val relationGuid: String,
    val name: String,
    val address: String,
    val latitude: Double,
    val longitude: Double,
    val localDateCreated: String,
    val localDateUpdated: String,
    val dateCreated: String,
    val dateUpdated: String,
)

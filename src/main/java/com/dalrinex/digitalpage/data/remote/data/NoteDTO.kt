/*
 * Carries one note's text, hash, size, date strings, coordinates, type and three tag lists as one
 * immutable value, with extra body-declared properties after the constructor fields.
 */
package com.dalrinex.digitalpage.data.remote.data

import java.util.Objects

data class NoteDTO(
    val guid: String,
    val title: String,
    val body: String,
    val bodyHash: String,
    val size: Int,
    val summaryBody: String,
    val dateCreated: String,
    val dateUpdated: String,
    val dateCustomized: String,
    val localDateCreated: String,
    val localDateUpdated: String,
    val localDateCustomized: String,
    val latitude: Double,
    val longitude: Double,
    val locationName: String?,
    val address: String?,
    val originalLatitude: Double,
    val originalLongitude: Double,
    val updateLatitude: Double,
    val updateLongitude: Double,
    val type: Int,
    val tagList: List<TagInNoteDTO>,
    val locationInlineTagList: List<LocationInlineTagInNoteDTO>,
    val inlineTagList: List<InlineTagNoteDTO>
) {
    /**
     * Declared in the class body, so this and every property below is left out of the generated
     * equals, hashCode, toString, copy and componentN functions.
     */
    val todoList: List<Objects> = listOf()
    val scheduleList: List<Objects> = listOf()
    /**
     * Setters are private and nothing in the class assigns them, so these keep their initial
     * values here.
     */
    var senderEmail: String? = null
        private set
    var senderEmailType: Int = 0
        private set
    var favorites: Int = 0
        private set
    var weatherResourceId = 0
        private set
    var userWeatherResourceId = 0
        private set
    var localDateFavorites: String? = null
        private set
    var localDateDateReaded: String? = null
        private set
    var dateFavorites: String? = null
        private set
    var dateReaded: String? = null
        private set
    /**
     * Fixed hex colour strings, the same for every instance.
     */
    val bgColor = "#F8F8F8"
    val iconColor = "#4D4D4D"
    var directSelected: Int = 0
        private set
}

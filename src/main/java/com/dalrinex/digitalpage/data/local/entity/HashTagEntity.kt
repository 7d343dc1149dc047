/*
 * Room entity for the TAG table, tying tag rows to notes and keeping creation and update times as
 * both UTC and local strings.
 */
package com.dalrinex.digitalpage.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The foreign key makes deleting a NOTE row delete its TAG rows, and changing a note's GUID
 * rewrites NOTE_GUID to match; the NOTE_GUID index serves that cascade and lookups by note.
 */
@Entity(
    tableName = "TAG",
    primaryKeys = ["NOTE_GUID", "GUID"],
    foreignKeys = [
        ForeignKey(
            entity = NoteEntity::class,
            parentColumns = arrayOf("GUID"),
            childColumns = arrayOf("NOTE_GUID"),
            onUpdate = ForeignKey.CASCADE,
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index(value = ["NOTE_GUID"])
    ]
)
/**
 * NOTE_GUID and GUID together are the primary key, so a note holds one TAG row per tag.
 */
class HashTagEntity(
    @ColumnInfo(name = "NOTE_GUID")
    val noteGuid: String,
    @ColumnInfo(name = "GUID")
    val relationGuid: String,
    @ColumnInfo(name = "NAME")
    val name: String,
    @ColumnInfo(name = "UTC_DATE_CREATE")
    val utcDateCreate: String,
    @ColumnInfo(name = "LOCAL_DATE_CREATE")
    val localDateCreate: String,
    @ColumnInfo(name = "UTC_DATE_UPDATE")
    val utcDateUpdate: String,
    @ColumnInfo(name = "LOCAL_DATE_UPDATE")
    val localDateUpdate: String
)

/*
 * Room entity for the RELATION table, holding items attached to a note with alarm, create and
 * update times as UTC and local strings.
 */
package com.dalrinex.digitalpage.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The key spans NOTE_GUID, TYPE and GUID, so one GUID may appear under several types in a note; no
 * foreign key ties these rows to NOTE.
 */
@Entity(
    tableName = "RELATION",
    primaryKeys = ["NOTE_GUID", "TYPE", "GUID"]
)
data class InlineTagEntity(
    @ColumnInfo(name = "NOTE_GUID")
    val noteGuid: String,
    @ColumnInfo(name = "TYPE")
    val type: String,
    @ColumnInfo(name = "GUID")
    val relationGuid: String,
    @ColumnInfo(name = "NAME")
    val name: String,
    @ColumnInfo(name = "UTC_DATE_ALARM")
    val utcDateAlarm: String,
    @ColumnInfo(name = "LOCAL_DATE_ALARM")
    val localDateAlarm: String,
    @ColumnInfo(name = "UTC_DATE_CREATE")
    val utcDateCreate: String,
    @ColumnInfo(name = "LOCAL_DATE_CREATE")
    val localDateCreate: String,
    @ColumnInfo(name = "UTC_DATE_UPDATE")
    val utcDateUpdate: String,
    @ColumnInfo(name = "LOCAL_DATE_UPDATE")
    val localDateUpdate: String
)

/*
 * Room entity for the NOTE table, one row per note keyed by GUID. Every column, including dates,
 * coordinates, flags and colors, is stored as a String, so callers convert values themselves. TAG
 * rows reference GUID and follow it on update or delete.
 */
package com.dalrinex.digitalpage.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One composite index in the order UTC_DATE_CREATE, GUID, TITLE, BODY_HASH; it mainly helps
 * queries that filter or sort by UTC_DATE_CREATE first, not filters on TITLE or BODY_HASH alone.
 */
@Entity(
    tableName = "NOTE",
    indices = [
        Index(
            value = [
                "UTC_DATE_CREATE",
                "GUID",
                "TITLE",
                "BODY_HASH"
            ]
        )
    ]
)
/**
 * Not a data class, so instances compare by reference and have no generated copy; every field is a
 * non-null String, so each column is NOT NULL and needs a value on insert.
 */
class NoteEntity(
    @PrimaryKey
    @ColumnInfo(name = "GUID")
    val guid: String,
    @ColumnInfo(name = "TITLE")
    val title: String,
    @ColumnInfo(name = "BODY")
    val body: String,
    @ColumnInfo(name = "BODY_HASH")
    val bodyHash: String,
    @ColumnInfo(name = "SIZE")
    val size: String,
    @ColumnInfo(name = "SUMMARY_BODY")
    val summaryBody: String,
    @ColumnInfo(name = "UTC_DATE_CREATE")
    val utcDateCreate: String,
    @ColumnInfo(name = "LOCAL_DATE_CREATE")
    val localDateCreate: String,
    @ColumnInfo(name = "UTC_DATE_UPDATE")
    val utcDateUpdate: String,
    @ColumnInfo(name = "LOCAL_DATE_UPDATE")
    val localDateUpdate: String,
    @ColumnInfo(name = "UTC_DATE_CUSTOMIZE")
    val utcDateCustomize: String,
    @ColumnInfo(name = "LOCAL_DATE_CUSTOMIZE")
    val localDateCustomize: String,
    @ColumnInfo(name = "UTC_DATE_FAVORITE")
    val utcDateFavorite: String,
    @ColumnInfo(name = "LOCAL_DATE_FAVORITE")
    val localDateFavorite: String,
    @ColumnInfo(name = "LATITUDE")
    val latitude: String,
    @ColumnInfo(name = "LONGITUDE")
    val longitude: String,
    @ColumnInfo(name = "UPDATE_LATITUDE")
    val updateLatitude: String,
    @ColumnInfo(name = "UPDATE_LONGITUDE")
    val updateLongitude: String,
    @ColumnInfo(name = "FAVORITE")
    val favorite: String,
    @ColumnInfo(name = "BG_COLOR")
    val bgColor: String,
    @ColumnInfo(name = "ICON_COLOR")
    val iconColor: String,
    @ColumnInfo(name = "TYPE")
    val type: String,
    @ColumnInfo(name = "WEATHER_RESOURCE_ID")
    val weatherResourceId: String,
    @ColumnInfo(name = "USER_WEATHER_RESOURCE_ID")
    val userWeatherResourceId: String,
    @ColumnInfo(name = "WEATHER_RESOURCE_DIRECT_SELECTED")
    val weatherResourceDirectSelected: String,
    @ColumnInfo(name = "DIRTY")
    val dirty: String,
    @ColumnInfo(name = "SENDER_EMAIL")
    val senderEmail: String,
    @ColumnInfo(name = "SENDER_SNS")
    val senderSns: String
)

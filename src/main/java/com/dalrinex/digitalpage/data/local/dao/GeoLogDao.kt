package com.dalrinex.digitalpage.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import geolog.GeoLog

@Dao
interface GeoLogDao {

    /**
     * Not suspend, so it blocks the calling thread.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg geoLog: GeoLog)

    @Query(value = "select count(*) from GEO_LOG")
    fun getGeoLogCount(): Int

    /**
     * The stay whose timeArrival is the given stay id, or null when no such row is stored.
     */
    @Query(value = "select * from GeoLogs where timeArrival = :arrivalTime")
    fun getGeoLog(arrivalTime: Long): GeoLog?

}

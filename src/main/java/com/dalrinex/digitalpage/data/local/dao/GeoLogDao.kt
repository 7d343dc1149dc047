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
     * Rows are ordered oldest first by LOCAL_DATE_CREATE, and only the first row is mapped into
     * the returned GeoLog.
     */
    @Query(value = "select * from GEO_LOG order by LOCAL_DATE_CREATE ASC limit :arrivalTime")
    fun getGeoLog(arrivalTime: Long): GeoLog

}

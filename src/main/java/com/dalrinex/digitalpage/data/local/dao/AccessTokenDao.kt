/*
 * Room DAO for the AccessToken table: reads back at most one stored row and upserts a token keyed
 * by userId.
 */
package com.dalrinex.digitalpage.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalrinex.digitalpage.data.local.entity.AccessToken

@Dao
interface AccessTokenDao {
    /**
     * Returns an empty list when no token is stored.
     */
    @Query(value = "select * from AccessToken limit 1")
    suspend fun getAccessToken(): List<AccessToken>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun setAccessToken(accessToken: AccessToken)
}

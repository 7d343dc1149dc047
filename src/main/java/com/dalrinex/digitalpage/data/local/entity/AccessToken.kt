/*
 * Room entity storing one token per userId; the DAO's REPLACE insert overwrites the existing row
 * for that user.
 */
package com.dalrinex.digitalpage.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class AccessToken(
        @PrimaryKey val userId: Int,
        val accessToken: String,
        val tokenType: String,
        val expiresIn: Int,
        val refreshToken: String?,
        val utcDateCreate: String,
        val localDateCreate: String
)

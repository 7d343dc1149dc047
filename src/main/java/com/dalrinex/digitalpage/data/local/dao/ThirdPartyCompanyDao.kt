/*
 * Room DAO returning every row of the third_party table; an empty table yields an empty list.
 */
package com.dalrinex.digitalpage.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import com.dalrinex.digitalpage.data.local.entity.ThirdPartyCompanyEntity

@Dao
interface ThirdPartyCompanyDao {
    @Query(value = "select * from third_party")
    suspend fun getThirdPartyCompany(): List<ThirdPartyCompanyEntity>
}

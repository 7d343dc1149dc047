/*
 * Opens one Room database per user, in a file named after the user id, and hands out its DAOs. The
 * companion caches a single instance along with the user id it was built for. Asking for another
 * user closes the cached database first, so only one user's file is open at a time. Upgrades run
 * the migration chain in order. A version gap the chain cannot bridge recreates the file empty.
 */
package com.dalrinex.digitalpage.data.local

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dalrinex.digitalpage.data.local.dao.AccessTokenDao
import com.dalrinex.digitalpage.data.local.dao.ThirdPartyCompanyDao

abstract class AppDatabase : RoomDatabase() {
    abstract fun accessTokenDao(): AccessTokenDao
    abstract fun thirdPartyCompany(): ThirdPartyCompanyDao

    companion object {
        private var currentUserId: String? = null
        private var instance: AppDatabase? = null

        //Users 각자 개별 Database 를 쓰기 위해 Singleton
        @Synchronized
        fun getInstance(context: Context, userId: String): AppDatabase {
            // This rebuilds on the first call or when a different user id arrives; a repeat call
            // with the same id returns the cached instance.
            if (instance == null || currentUserId != userId) {
                //기존 접속한 Database 가 있었다면 close 한 후 새로운 Database 를 Build
                instance?.close()
                currentUserId = userId
                instance = Room
                    .databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java,
                        "$userId.db"
                    )
                    .addMigrations(
                        DatabaseMigration.FROM_100_TO_101,
                        DatabaseMigration.FROM_101_TO_102,
                        DatabaseMigration.FROM_102_TO_103,
                        DatabaseMigration.FROM_103_TO_104,
                        DatabaseMigration.FROM_104_TO_105,
                        DatabaseMigration.FROM_105_TO_106,
                        DatabaseMigration.FROM_106_TO_107
                    )
                    .fallbackToDestructiveMigration()
                    .build()
            }
            return instance!!
        }
    }

}

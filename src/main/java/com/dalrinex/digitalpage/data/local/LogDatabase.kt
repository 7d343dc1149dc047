/*
 * Lazily builds one shared log database file, independent of user, and returns that same instance
 * afterwards. With no migrations registered, any schema version change drops and recreates the
 * file.
 */
package com.dalrinex.digitalpage.data.local

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dalrinex.digitalpage.data.local.dao.GeoLogDao

abstract class LogDatabase : RoomDatabase() {

    abstract fun geoLogDao(): GeoLogDao

    companion object {
        private var instance: LogDatabase? = null

        @Synchronized
        fun getInstance(context: Context): LogDatabase{
            if(instance == null){
                instance = Room.databaseBuilder(
                    context.applicationContext,
                    LogDatabase::class.java,
                    "dpActivityLog.db")
                    .fallbackToDestructiveMigration()
                    .build()
            }
            return instance!!
        }
    }
}

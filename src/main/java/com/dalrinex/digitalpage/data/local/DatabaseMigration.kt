/*
 * Holds the schema steps that take a user database from version 100 to 107, one version per
 * Migration. Each step only adds columns with ALTER TABLE, so existing rows keep their data. Room
 * chains the steps between the file's version and the target. For example, a version-103 file runs
 * 103→104, 104→105, 105→106 and 106→107 in turn.
 */
package com.dalrinex.digitalpage.data.local

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object DatabaseMigration {


    /**
     * Both new columns are nullable text, so rows already in note_5 read null for them.
     */
    val FROM_100_TO_101 = object : Migration(100, 101) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE note_5 ADD COLUMN location_name TEXT;");
            database.execSQL("ALTER TABLE note_5 ADD COLUMN address TEXT;");
        }
    }


    val FROM_101_TO_102 = object : Migration(101, 102) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // SQLite needs a non-null default to add a NOT NULL column to a table that has rows;
            // here existing rows get 0.
            database.execSQL("ALTER TABLE preference_5 ADD COLUMN is_save_take_picture_in_local integer DEFAULT 0 NOT NULL;");
        }
    }

    val FROM_102_TO_103 = object : Migration(102, 103) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE preference_5 ADD COLUMN show_request_permission_for_today_activity integer DEFAULT 1 NOT NULL;");
        }
    }

    val FROM_103_TO_104 = object : Migration(103, 104) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Unlike the preference columns, this one has no default and allows null, so users
            // created before version 104 keep null here.
            database.execSQL("ALTER TABLE users_5 ADD COLUMN date_user_id_created text;");
        }
    }

    val FROM_104_TO_105 = object : Migration(104, 105) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE preference_5 ADD COLUMN show_editor_swipe_help_dialog integer DEFAULT 1 NOT NULL;");
        }
    }

    val FROM_105_TO_106 = object : Migration(105, 106) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE preference_5 ADD COLUMN page_bottom_menu_view_type integer DEFAULT 0 NOT NULL;");
        }
    }

    val FROM_106_TO_107 = object : Migration(106, 107) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE preference_5 ADD COLUMN search_list_order_type integer DEFAULT 0 NOT NULL;");
        }
    }
}

/*
 * Exercises AppDatabase, which getInstance opens separately for each user id string. Rows written
 * for one id are not seen under another. The first test writes through the DAOs and through raw
 * SQL on openHelper, then reads back through the DAOs. The second builds a version 100 SQLite file
 * by hand before the first getInstance for that id. Opening it then has to upgrade it to 107 and
 * keep its rows.
 */
package com.dalrinex.digitalpage.data

import android.database.sqlite.SQLiteDatabase
import com.dalrinex.digitalpage.resetAppState
import com.dalrinex.digitalpage.data.local.AppDatabase
import com.dalrinex.digitalpage.data.local.entity.AccessToken
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The user's AppDatabase and its migrations.
 */
@RunWith(RobolectricTestRunner::class)
class StoresTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Runs after each test; both tests open per-user database files under the same Robolectric
     * application.
     */
    @After
    fun closeStores() = resetAppState()

    @Test
    fun userDatabaseKeepsTheTokenAndTheCompanies() = runBlocking {
        // "11" is the user id. Id "12" below is expected to see none of these rows.
        val db = AppDatabase.getInstance(context, "11")
        val token = AccessToken(11, "access", "Bearer", 3600, "refresh", "2026-12-01 00:00:00", "2026-12-01 09:00:00")
        db.accessTokenDao().setAccessToken(token)
        // The second write has the same user_id, 11. The read below expects one row holding
        // "access-2", so the second write replaces the first rather than adding a row.
        db.accessTokenDao().setAccessToken(token.copy(accessToken = "access-2"))
        // The seven values follow the declared column order of third_party_company_5: id, email,
        // activate state, Korean tag name, English tag name, then the two date strings.
        db.openHelper.writableDatabase.execSQL(
            "INSERT INTO third_party_company_5 VALUES (?, ?, ?, ?, ?, ?, ?)",
            arrayOf(5, "biz@example.com", 1, "회사", "Company", "2026-12-01 00:00:00", "2026-12-01 09:00:00")
        )

        assertEquals(listOf(token.copy(accessToken = "access-2")), db.accessTokenDao().getAccessToken())
        // single() fails unless exactly one company row is present.
        val company = db.thirdPartyCompany().getThirdPartyCompany().single()
        assertEquals("biz@example.com" to "Company", company.businessEmail to company.companyTagNmEn)
        // Another user gets a database of its own.
        assertEquals(emptyList<AccessToken>(), AppDatabase.getInstance(context, "12").accessTokenDao().getAccessToken())
    }

    @Test
    fun version100DatabaseMigratesTo107KeepingItsRows() = runBlocking {
        // Writes "13.db" with the framework SQLite API before AppDatabase has opened id "13". The
        // parent directory is created because the databases folder may not exist yet in a fresh
        // Robolectric app.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("13.db").apply { parentFile!!.mkdirs() }, null).use { old ->
            old.execSQL("CREATE TABLE note_5 (guid TEXT PRIMARY KEY, title TEXT)")
            old.execSQL("CREATE TABLE preference_5 (id INTEGER PRIMARY KEY)")
            old.execSQL("CREATE TABLE users_5 (id INTEGER PRIMARY KEY, email TEXT)")
            old.execSQL("CREATE TABLE `access_token_5` (`user_id` INTEGER NOT NULL, `access_token` TEXT NOT NULL, `token_type` TEXT NOT NULL, `expires_in` INTEGER NOT NULL, `refresh_token` TEXT, `utc_date_create` TEXT NOT NULL, `local_date_create` TEXT NOT NULL, PRIMARY KEY(`user_id`))")
            old.execSQL("CREATE TABLE `third_party_company_5` (`third_company_id` INTEGER NOT NULL, `business_email` TEXT NOT NULL, `activate_state` INTEGER NOT NULL, `company_tag_nm` TEXT NOT NULL, `company_tag_nm_en` TEXT NOT NULL, `utc_date_create` TEXT NOT NULL, `local_date_create` TEXT NOT NULL, PRIMARY KEY(`third_company_id`))")
            old.execSQL("INSERT INTO note_5 VALUES ('n1', 'First note')")
            old.execSQL("INSERT INTO preference_5 VALUES (1)")
            old.execSQL("INSERT INTO users_5 VALUES (13, 'user@example.com')")
            // The old schema allows a NULL refresh_token, and this row uses it.
            old.execSQL("INSERT INTO access_token_5 VALUES (13, 'kept', 'Bearer', 60, NULL, 'u', 'l')")
            // The version marks the schema the upgrade starts from, and use closes the file before
            // AppDatabase opens it.
            old.version = 100
        }

        val db = AppDatabase.getInstance(context, "13")
        // The token written by raw SQL must survive the upgrade and be readable through the DAO.
        assertEquals("kept", db.accessTokenDao().getAccessToken().single().accessToken)
        val sql = db.openHelper.readableDatabase
        assertEquals(107, sql.version)
        sql.query("SELECT title, location_name FROM note_5").use {
            it.moveToFirst()
            assertEquals("First note", it.getString(0))
            // location_name must exist after the upgrade, and it is NULL for the row that was
            // there before.
            assertNull(it.getString(1))
        }
        sql.query("SELECT is_save_take_picture_in_local, show_request_permission_for_today_activity, search_list_order_type FROM preference_5").use {
            it.moveToFirst()
            // The three preference columns are expected to be added with the values 0, 1 and 0 on
            // the old row.
            assertEquals(listOf(0, 1, 0), listOf(it.getInt(0), it.getInt(1), it.getInt(2)))
        }
        // Only email is read back. Selecting date_user_id_created still makes the query fail if
        // the upgrade did not add that column.
        sql.query("SELECT email, date_user_id_created FROM users_5").use {
            it.moveToFirst()
            assertEquals("user@example.com", it.getString(0))
        }
    }
}

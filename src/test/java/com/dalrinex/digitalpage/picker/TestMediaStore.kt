/*
 * A content provider keeps media rows in one in-memory SQLite table and scopes every query and
 * delete by the URI, as the MediaStore collections do. Images URIs see media_type 1, video URIs
 * see media_type 3, other URIs see every row, and a numeric last segment narrows the result to
 * that one row. Tests seed rows with add, which writes the columns directly and returns the new
 * id. Inserts through the resolver go to insert, which sets media_type from the URI and supplies a
 * cache path when none is given. openFile opens whatever path a row's _data holds.
 */
package com.dalrinex.digitalpage.picker

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import java.io.File

/**
 * MediaStore for tests: rows of one SQLite table, served under the images, video and files URIs
 * as the real provider serves them, with their files on disk.
 */
class TestMediaStore : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        // The _id column is AUTOINCREMENT, so an id is never handed out again after a delete.
        db.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, mime_type TEXT, media_type INTEGER, " +
                "date_added INTEGER, duration INTEGER, bucket_id TEXT, bucket_display_name TEXT, _size INTEGER, _display_name TEXT)"
        )
        return true
    }

    /**
     * Builds the WHERE clause and its args. For .../images/media/7 with selection "date_added >
     * ?", the result is "media_type = 1 AND _id = 7 AND (date_added > ?)" plus the caller's args.
     * With no conditions it returns nulls, so SQLite filters nothing.
     */
    private fun scope(uri: Uri, selection: String?, args: Array<out String>?): Pair<String?, Array<String>?> {
        val conditions = mutableListOf<String>()
        val values = mutableListOf<String>()
        when {
            "images" in uri.pathSegments -> { conditions += "media_type = 1" }
            "video" in uri.pathSegments -> { conditions += "media_type = 3" }
        }
        // Only a numeric last segment filters by id; "media" gives null and adds nothing.
        uri.lastPathSegment?.toLongOrNull()?.let { conditions += "_id = $it" }
        // The caller's selection is wrapped in parentheses so its own OR cannot escape the AND.
        // Args are kept only when a selection is given.
        selection?.let { conditions += "($it)"; values += args.orEmpty() }
        return if (conditions.isEmpty()) null to null else conditions.joinToString(" AND ") to values.toTypedArray()
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        val (where, values) = scope(uri, selection, args)
        return db.query("files", projection?.let { arrayOf(*it) }, where, values, null, null, sortOrder)
    }

    override fun query(uri: Uri, projection: Array<out String>?, queryArgs: Bundle?, signal: CancellationSignal?): Cursor {
        val args = queryArgs ?: Bundle()
        // The Bundle form of query carries selection, args, sort, limit and offset as
        // ContentResolver keys.
        val (where, values) = scope(uri, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION), args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS))
        val limit = args.getInt(ContentResolver.QUERY_ARG_LIMIT, -1)
        val offset = args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0)
        return db.query(
            "files", projection?.let { arrayOf(*it) }, where, values, null, null,
            args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), if (limit >= 0) "$offset, $limit" else null
        )
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        // media_type comes from the URI, 3 for a video path and 1 otherwise, replacing any value
        // passed in.
        row.put("media_type", if ("video" in uri.pathSegments) 3 else 1)
        if (!row.containsKey("_data")) {
            // With no _data given, a unique cacheDir path built from nanoTime is stored, so
            // openFile can later write the captured bytes there.
            row.put("_data", File(context!!.cacheDir, "capture-${System.nanoTime()}").path)
        }
        // Returns the given URI with the new id appended, so queries on it hit the _id filter in
        // scope.
        return ContentUris.withAppendedId(uri, db.insert("files", null, row))
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val (where, values) = scope(uri, selection, args)
        return db.delete("files", where, values)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // Finds the row's _data through the same scoped query, then opens that file in the
        // requested mode, such as "r" or "w".
        val path = query(uri, arrayOf("_data"), null, null, null).use { it.moveToFirst(); it.getString(0) }
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.parseMode(mode))
    }

    /**
     * Updates change nothing and report 0 rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    override fun getType(uri: Uri): String? = null

    /** Adds a media row and answers its id. */
    fun add(file: File, mimeType: String, dateAdded: Long, bucket: String?, duration: Long? = null, size: Long = file.length()): String {
        val row = ContentValues().apply {
            put("_data", file.path)
            put("mime_type", mimeType)
            // Here media_type follows the MIME prefix, while insert takes it from the URI.
            put("media_type", if (mimeType.startsWith("video")) 3 else 1)
            put("date_added", dateAdded)
            put("duration", duration)
            put("bucket_id", bucket.hashCode().toString())
            put("bucket_display_name", bucket)
            put("_size", size)
        }
        return db.insert("files", null, row).toString()
    }
}

/*
 * Builds MediaStore queries and passes the cursors to MediaQuery to turn into results. fetchMedia
 * looks up one item by id. fetchPage runs a count query and then a limited, offset query with the
 * same MediaFilter selection, so the total and the page agree. MediaLister uses MediaFilter too.
 */
package gallery

import android.app.Activity
import android.content.ContentResolver
import android.os.Bundle
import android.provider.MediaStore
import app.media.DisplaySize
import app.media.MediaItem
import app.media.MediaType
import app.media.PagedResult
import app.media.MediaColumns
import app.media.MediaQuery

/**
 * Reads pages of media and single media items from MediaStore.
 */
class MediaFetcher(private val activity: Activity) {
    private val mediaQuery = MediaQuery(activity)

    fun fetchMedia(mediaId: String, mediaType: MediaType, displayType: DisplaySize): MediaItem {
        val projection = mutableListOf(MediaColumns.MEDIA_ID, MediaColumns.MIME_TYPE, MediaColumns.URI)
        // Only video has a duration, so the column is requested for every type but IMAGE; ALL
        // keeps it because its rows may be videos.
        if (mediaType != MediaType.IMAGE) projection += MediaColumns.DURATION
        // The id is bound as an argument and is unique in the table, so the cursor holds at most
        // one row.
        val cursor = activity.contentResolver.query(
            mediaType.contentUri(),
            projection.map { it.columnName() }.toTypedArray(),
            "${MediaColumns.MEDIA_ID.columnName()} = ?",
            arrayOf(mediaId),
            null
        )
        return mediaQuery.queryMediaItem(cursor, mediaId, mediaType, displayType)
    }

    /** Page number page (from 0) of PAGE_SIZE items, newest first, of one album or of all. */
    fun fetchPage(mediaType: MediaType, page: Int, albumId: String?): PagedResult {
        val (selection, args) = MediaFilter.of(mediaType, albumId)
        val projection = arrayOf(MediaColumns.MEDIA_ID, MediaColumns.MIME_TYPE, MediaColumns.URI, MediaColumns.DATE_ADDED)
            .map { it.columnName() }.toTypedArray()
        // Only the row count matters here, so only the id column is read.
        val total = mediaQuery.countRows(
            activity.contentResolver.query(mediaType.contentUri(), arrayOf(MediaColumns.MEDIA_ID.columnName()), selection, args, null)
        )
        // Limit and offset travel in a query Bundle, which this query overload accepts from API
        // 26. For example, page 2 gives offset 120, which is rows 121 to 180 newest first.
        val queryArgs = Bundle().apply {
            putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
            putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args)
            putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, "${MediaColumns.DATE_ADDED.columnName()} DESC")
            putInt(ContentResolver.QUERY_ARG_LIMIT, PAGE_SIZE)
            putInt(ContentResolver.QUERY_ARG_OFFSET, page * PAGE_SIZE)
        }
        val items = mediaQuery.queryMediaFiles(activity.contentResolver.query(mediaType.contentUri(), projection, queryArgs, null))
        return PagedResult(total, page, items)
    }

    companion object {
        const val PAGE_SIZE = 60
    }
}

/**
 * The MediaStore selection for a media type and, optionally, one album.
 */
internal object MediaFilter {
    /**
     * Example: ALL with album "42" gives "media_type IN (?, ?) AND bucket_id = ?" with the image
     * code, the video code and "42". IMAGE or VIDEO with no album gives null for both, so the
     * whole table is read.
     */
    fun of(mediaType: MediaType, albumId: String?): Pair<String?, Array<String>?> {
        val conditions = mutableListOf<String>()
        val args = mutableListOf<String>()
        // The Files table also holds files that are neither images nor videos, hence this
        // condition.
        if (mediaType == MediaType.ALL) {
            conditions += "${MediaStore.Files.FileColumns.MEDIA_TYPE} IN (?, ?)"
            args += MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString()
            args += MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString()
        }
        if (albumId != null) {
            conditions += "${MediaColumns.BUCKET_ID.columnName()} = ?"
            args += albumId
        }
        return if (conditions.isEmpty()) Pair(null, null) else Pair(conditions.joinToString(" AND "), args.toTypedArray())
    }
}

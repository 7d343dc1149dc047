/*
 * Queries one row per matching file, with its bucket id, bucket name and path, ordered newest
 * first. Turning those rows into the album list is left to MediaQuery.queryBuckets. The null album
 * passed to MediaFilter adds no album condition, so every album of the type is read.
 */
package gallery

import android.app.Activity
import app.media.FileRef
import app.media.MediaType
import app.media.MediaColumns
import app.media.MediaQuery

/**
 * Lists the albums (MediaStore buckets) that hold media of a type, newest first.
 */
class MediaLister(private val activity: Activity) {
    private val mediaQuery = MediaQuery(activity)

    fun listMedia(mediaType: MediaType): List<FileRef> {
        val (selection, args) = MediaFilter.of(mediaType, null)
        val projection = arrayOf(MediaColumns.BUCKET_ID, MediaColumns.BUCKET_DISPLAY_NAME, MediaColumns.URI)
            .map { it.columnName() }.toTypedArray()
        val cursor = activity.contentResolver.query(
            mediaType.contentUri(), projection, selection, args, "${MediaColumns.DATE_ADDED.columnName()} DESC"
        )
        return mediaQuery.queryBuckets(cursor)
    }
}

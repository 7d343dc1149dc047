/*
 * Maps each column the media queries use to its MediaStore name. columnName() gives that string
 * for projections, selections and sort orders. URI reads the DATA column.
 */
package app.media

import android.provider.MediaStore

/**
 * The MediaStore columns that MediaQuery reads.
 */
enum class MediaColumns(private val column: String) {
    MEDIA_ID(MediaStore.MediaColumns._ID),
    URI(MediaStore.MediaColumns.DATA),
    MIME_TYPE(MediaStore.MediaColumns.MIME_TYPE),
    DATE_ADDED(MediaStore.MediaColumns.DATE_ADDED),
    DURATION(MediaStore.MediaColumns.DURATION),
    BUCKET_ID(MediaStore.MediaColumns.BUCKET_ID),
    BUCKET_DISPLAY_NAME(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);

    fun columnName(): String = column
}

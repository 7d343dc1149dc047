/*
 * Holds one image's media id, file URI, path and add time.
 */
package app.photos

import android.net.Uri

data class Photo(val id: Long, val uri: Uri, val sourcePath: String, val addedTimeInSecond: Long)

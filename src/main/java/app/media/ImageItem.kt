/*
 * Image media entry with pixel size, optional system compression and extension. toMap flattens it,
 * writing the type code and the Uri path as a string, and keeps a null compression or origin name
 * as a null value.
 */
package app.media

import android.net.Uri

class ImageItem(
    id: String,
    type: MediaType,
    val path: Uri,
    val width: Int,
    val height: Int,
    val systemCompression: Double?,
    val extension: String,
    val originFileName: String?
) : MediaItem(id, type) {
    override fun toMap(): Map<String, Any?> = mapOf(
        "id" to id,
        "type" to type.code,
        "path" to path.toString(),
        "width" to width,
        "height" to height,
        "systemCompression" to systemCompression,
        "extension" to extension,
        "originFileName" to originFileName
    )
}

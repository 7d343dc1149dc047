/*
 * Document media entry that toMap flattens into a map, writing the type as its code and the Uri
 * path as a string.
 */
package app.media

import android.net.Uri

class DocumentItem(
    id: String,
    type: MediaType,
    val path: Uri,
    val extension: String,
    val originFileName: String?
) : MediaItem(id, type) {
    override fun toMap(): Map<String, Any?> = mapOf(
        "id" to id,
        "type" to type.code,
        "path" to path.toString(),
        "extension" to extension,
        "originFileName" to originFileName
    )
}

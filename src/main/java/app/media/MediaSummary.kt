/*
 * Minimal media entry whose toMap holds the id, the type code and the path string.
 */
package app.media

import android.net.Uri

class MediaSummary(val id: String, val type: MediaType, val path: Uri) {
    fun toMap(): Map<String, Any?> = mapOf(
        "id" to id,
        "type" to type.code,
        "path" to path.toString()
    )
}

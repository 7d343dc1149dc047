/*
 * Video media entry with a thumbnail bitmap and a duration string. Each toMap call encodes the
 * thumbnail again with a new BitmapCodec, next to the type code and the path string.
 */
package app.media

import android.graphics.Bitmap
import android.net.Uri
import app.image.BitmapCodec

class VideoItem(
    id: String,
    type: MediaType,
    val path: Uri,
    val thumbnail: Bitmap,
    val duration: String,
    val originFileName: String?
) : MediaItem(id, type) {
    override fun toMap(): Map<String, Any?> = mapOf(
        "id" to id,
        "type" to type.code,
        "path" to path.toString(),
        "thumbnail" to BitmapCodec().encode(thumbnail),
        "duration" to duration,
        "originFileName" to originFileName
    )
}

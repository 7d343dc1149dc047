/*
 * Maps each media type to its MediaStore content URI. Images and videos have their own tables, and
 * ALL reads the external Files table, which MediaFilter narrows to images and videos.
 */
package app.media

import android.net.Uri
import android.provider.MediaStore

/**
 * The kinds of media the picker lists; code is the name the Dart side uses.
 */
enum class MediaType(val code: String) {
    IMAGE("image"),
    VIDEO("video"),
    ALL("all");

    fun contentUri(): Uri = when (this) {
        IMAGE -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        VIDEO -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        ALL -> MediaStore.Files.getContentUri("external")
    }
}

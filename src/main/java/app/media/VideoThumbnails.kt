/*
 * Builds a video thumbnail with ThumbnailUtils, choosing the call by platform version and display
 * type, then scales the result by 0.5 through BitmapCodec.
 */
package app.media

import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.os.Build
import android.provider.MediaStore
import android.util.Size
import app.image.BitmapCodec
import java.io.File

class VideoThumbnails {
    private val resizer = BitmapCodec()

    fun createThumbnail(path: String, displayType: DisplaySize = DisplaySize.VIEWER): Bitmap? {
        var thumbnail: Bitmap? = null

        thumbnail = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if(displayType == DisplaySize.GALLERY) {
                // On Android 10 and later, the File overload asks for 150 by 150 for the gallery
                // and throws IOException instead of returning null.
                ThumbnailUtils.createVideoThumbnail(File(path), Size(150, 150), null)
            } else {
                ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND)
            }
        } else {
            if(displayType == DisplaySize.GALLERY) {
                ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND)
            } else {
                ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND)
            }
        }

        // A null from the kind-based calls is passed on as null.
        return if(thumbnail != null) {
            resizer.scale(thumbnail, 0.5)
        } else null
    }
}

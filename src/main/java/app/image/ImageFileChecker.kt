/*
 * Probes a file with a bounds-only decode, which reads the header without allocating pixels. A
 * missing file or a non-image leaves width and height at -1, so the answer is false.
 */
package app.image

import android.graphics.BitmapFactory
import java.io.File

/**
 * Tells whether a file holds an image that Android can decode.
 */
class ImageFileChecker {
    fun isImageFile(file: File): Boolean {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, options)
        return options.outWidth > 0 && options.outHeight > 0
    }
}

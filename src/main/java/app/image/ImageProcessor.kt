/*
 * Wraps a BitmapCodec to scale, crop and rotate bitmaps, one step at a time or as a chained
 * transform where each step takes the Bitmap returned by the step before it.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.Rect
import java.io.IOException

class ImageProcessor {
    private val imageOps = BitmapCodec()

    @Throws(IOException::class)
    fun resize(imageData: Bitmap, scale: Double): Bitmap {
        return imageOps.scale(imageData, scale)
    }

    fun crop(imageData: Bitmap, cropRect: Rect): Bitmap {
        return imageOps.crop(imageData, cropRect)
    }

    @Throws(IOException::class)
    fun transform(
        imageData: Bitmap,
        scale: Double,
        degrees: Double,
        rect: Rect?,
        secondScale: Double?
    ): Bitmap {
        val hasNoScale = scale == 1.0
        val hasNoRotation = degrees == 0.0
        val hasNoRect = rect == null

        // All transformations not set
        if (hasNoScale && hasNoRotation && hasNoRect) {
            // secondScale is not checked here, so it is skipped whenever scale is 1.0, degrees is
            // 0.0 and rect is null.
            return imageData
        }

        var data = imageData
        // Scale runs even at 1.0 once any other step is set; crop comes after rotation, so rect is
        // in the rotated bitmap's coordinates.
        data = imageOps.scale(data, scale)

        if(hasNoRotation.not()) {
            data = imageOps.rotate(data, degrees)
        }

        if(hasNoRect.not()) {
            data = imageOps.crop(data, rect!!)
        }
        if(secondScale != null) {
            data = imageOps.scale(data, secondScale)
        }

        return data
    }

    fun rotate(imageData: Bitmap, degrees: Double): Bitmap {
        return imageOps.rotate(imageData, degrees)
    }
}

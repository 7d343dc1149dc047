/*
 * Bitmap helpers built on Android's Bitmap and BitmapFactory. encode and saveToFile write JPEG at
 * QUALITY, and decode turns such bytes back into a bitmap or fails with IOException. scale, crop
 * and rotate go through createScaledBitmap and createBitmap.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.max

/**
 * Turns image bytes into bitmaps and back (JPEG), and scales, crops, rotates and saves them.
 */
class BitmapCodec {

    fun encode(bitmap: Bitmap): ByteArray {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)
        return out.toByteArray()
    }

    /**
     * decodeByteArray answers null for bytes it cannot read, and that null becomes an IOException.
     */
    @Throws(IOException::class)
    fun decode(bytes: ByteArray): Bitmap =
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: throw IOException("The bytes are not an image")

    /** Scales both sides by factor, keeping at least one pixel each. */
    fun scale(bitmap: Bitmap, factor: Double): Bitmap = Bitmap.createScaledBitmap(
        bitmap,
        max(1, (bitmap.width * factor).toInt()),
        max(1, (bitmap.height * factor).toInt()),
        true
    )

    /**
     * The rect must lie inside the bitmap, or createBitmap throws IllegalArgumentException.
     */
    fun crop(bitmap: Bitmap, rect: Rect): Bitmap =
        Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height())

    fun rotate(bitmap: Bitmap, degrees: Double): Bitmap {
        // createBitmap sizes the result to the rotated bounds, so turning a 400x300 bitmap by 90
        // degrees gives 300x400.
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    @Throws(IOException::class)
    fun saveToFile(bitmap: Bitmap, path: String) {
        // use closes the stream even when compress throws. A path whose folder does not exist
        // fails with FileNotFoundException.
        FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
    }

    companion object {
        /**
         * 100 is the top of compress's quality range.
         */
        private const val QUALITY = 100
    }
}

/*
 * Turns rows of an Android media cursor into app models: a list of distinct storage buckets, one
 * decoded media item, a list of image and video summaries, or a row count. Columns are found by
 * the names MediaColumns gives, and every method closes the cursor it receives through use, so a
 * cursor cannot be reused after it is passed in. A null cursor yields an empty list or zero,
 * except in queryMediaItem, which throws MediaLoadException. Image decoding, thumbnailing, file
 * checks and duration text are handed to the helpers held as fields.
 */
package app.media

import android.app.Activity
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import app.image.BitmapCodec
import app.image.ImageFileChecker
import app.image.ImageFileUtils
import app.picker.MediaLoadException
import java.io.File

class MediaQuery(private val activity: Activity) {
    private val bitmapProcessor = BitmapCodec()
    private val videoThumbnailer = VideoThumbnails()
    private val imageFileChecker = ImageFileChecker()
    private val durationFormatter = DurationFormatter()

    /**
     * Keeps the first row seen for each bucket id, so output order follows the cursor and later
     * rows of the same bucket are dropped; the duplicate check scans the whole list, so its cost
     * grows with the number of buckets.
     */
    fun queryBuckets(cur: Cursor?): List<FileRef> {
        val results = mutableListOf<FileRef>()
        val bucketIdColumn = MediaColumns.BUCKET_ID.columnName()
        val bucketDisplayColumn = MediaColumns.BUCKET_DISPLAY_NAME.columnName()
        val uriColumn = MediaColumns.URI.columnName()

        cur?.use { cur ->
            while (cur.moveToNext()) {
                val bucketId = cur.getString(cur.getColumnIndex(bucketIdColumn))
                val bucketDisplay = cur.getString(cur.getColumnIndex(bucketDisplayColumn))
                val uriStr = cur.getString(cur.getColumnIndex(uriColumn))
                val uri = Uri.fromFile(File(uriStr))
                // remove drops only the first match of each name before the sort; for
                // /storage/emulated/0/DCIM/Camera/a.jpg the segments become DCIM, Camera, a.jpg,
                // which sort to Camera, DCIM, a.jpg, giving the secondary text Camera/DCIM/a.jpg.
                val pathSegments = uri.pathSegments.toMutableList().apply {
                    remove("storage")
                    remove("0")
                    remove("emulated")
                    sort()
                }

                val secondary = pathSegments.joinToString(separator = "/")

                var exists = false
                for (f in results) {
                    if (f.id == bucketId) {
                        exists = true
                        break
                    }
                }
                if (!exists) {
                    // A file at the storage root has no bucket display name; it is listed with
                    // an empty name.
                    results.add(FileRef(bucketId, bucketDisplay ?: "", secondary))
                }
            }
        }

        return results
    }

    /**
     * Reads only the first row of the cursor; a missing row or a null cursor ends in
     * MediaLoadException, and any type other than IMAGE takes the video path.
     */
    fun queryMediaItem(cur: Cursor?, mediaId: String, mediaType: MediaType, displaySize: DisplaySize): MediaItem {
        val mimeTypeColumn = MediaColumns.MIME_TYPE.columnName()
        val uriColumn = MediaColumns.URI.columnName()
        val durationColumn = MediaColumns.DURATION.columnName()
        val idColumn = MediaColumns.MEDIA_ID.columnName()

        // Target sizes keep the source aspect ratio: a 4000 by 3000 image becomes 200 by 150 for
        // GALLERY and 5 by 3 for GALLERY_LOW (3.75 truncated), while other sizes decode with a
        // sample size of 1, so no subsampling.
        fun configureDecoder(displaySize: DisplaySize, decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
            if (displaySize == DisplaySize.GALLERY_LOW) {
                decoder.setTargetSize(5, (5 * (info.size.height.toDouble() / info.size.width)).toInt())
            } else if (displaySize == DisplaySize.GALLERY) {
                decoder.setTargetSize(200, (200 * (info.size.height.toDouble() / info.size.width)).toInt())
            } else {
                decoder.setTargetSampleSize(1)
            }
            decoder.isMutableRequired = true
        }

        cur?.use { cur ->
            if (cur.moveToNext()) {
                val mimeType = cur.getString(cur.getColumnIndex(mimeTypeColumn))
                // For image/gif this yields gif, and that subtype later decides between
                // DocumentItem and ImageItem.
                val fileName = mimeType.split("/").last()

                // A null URI column throws here.
                val uriStr = cur.getString(cur.getColumnIndex(uriColumn))!!
                val path = uriStr.split('/').last()

                // getColumnIndex returns -1 when the cursor has no duration column, and in that
                // case duration stays empty.
                val duration = if (cur.getColumnIndex(durationColumn) != -1) {
                    durationFormatter.formatDuration(cur.getDouble(cur.getColumnIndex(durationColumn)))
                } else {
                    ""
                }

                if (mediaType == MediaType.IMAGE) {
                    // Before Android P the MediaStore call decodes at full size and ignores
                    // displaySize. From P on, ImageDecoder decodes to the configured target, and
                    // the result is then passed to bitmapProcessor.scale with a factor of 0.3, 0.5
                    // or 0.8 for GALLERY_LOW, GALLERY or VIEWER; other sizes are not scaled.
                    var bmp = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        MediaStore.Images.Media.getBitmap(activity.contentResolver, Uri.fromFile(File(uriStr)))
                    } else {
                        val source = ImageDecoder.createSource(activity.contentResolver, Uri.fromFile(File(uriStr)))

                        when (displaySize) {
                            DisplaySize.GALLERY_LOW -> {
                                ImageDecoder.decodeBitmap(source) { decoder, info, srcInfo ->
                                    configureDecoder(displaySize, decoder, info, srcInfo)
                                }.let { bitmapProcessor.scale(it, 0.3) }
                            }
                            DisplaySize.GALLERY -> {
                                ImageDecoder.decodeBitmap(source) { decoder, info, srcInfo ->
                                    configureDecoder(displaySize, decoder, info, srcInfo)
                                }.let { bitmapProcessor.scale(it, 0.5) }
                            }
                            DisplaySize.VIEWER -> {
                                ImageDecoder.decodeBitmap(source) { decoder, info, srcInfo ->
                                    configureDecoder(displaySize, decoder, info, srcInfo)
                                }.let { bitmapProcessor.scale(it, 0.8) }
                            }
                            else -> {
                                ImageDecoder.decodeBitmap(source) { decoder, info, srcInfo ->
                                    configureDecoder(displaySize, decoder, info, srcInfo)
                                }
                            }
                        }
                    }

                    // The decoded bitmap is written to a path that ImageFileUtils.imagePathFor
                    // builds from the activity and the URI string, and ImageItem points at that
                    // saved copy rather than at the source.
                    val imagePath = ImageFileUtils.imagePathFor(activity, uriStr)
                    bitmapProcessor.saveToFile(bmp, imagePath)

                    return when (fileName.lowercase()) {
                        "gif" -> {
                            DocumentItem(
                                    mediaId,
                                    mediaType,
                                    Uri.fromFile(File(uriStr)),
                                    fileName,
                                    path
                            )
                        }
                        else -> {
                            ImageItem(
                                    mediaId,
                                    mediaType,
                                    Uri.fromFile(File(imagePath)),
                                    bmp.width,
                                    bmp.height,
                                    0.9,
                                    fileName,
                                    path
                            )
                        }
                    }
                }

                // video
                videoThumbnailer.createThumbnail(uriStr, displaySize)?.let {
                     // Reached for every non-image type; a null thumbnail sends control to the
                     // elvis branch, which throws MediaLoadException.
                     return VideoItem(
                            mediaId,
                            mediaType,
                            Uri.fromFile(File(uriStr)),
                            it,
                            duration,
                            path
                    )
                } ?: let { throw MediaLoadException() }
            }
        }

        // Reached when the cursor is null or has no rows.
        throw MediaLoadException()
    }

    /**
     * Only rows whose MIME type starts with image or video are kept; images must also pass the
     * file check while videos are added without one, and the results keep cursor order.
     */
    fun queryMediaFiles(cur: Cursor?): List<MediaSummary> {
        val results = mutableListOf<MediaSummary>()
        val mimeTypeColumn = MediaColumns.MIME_TYPE.columnName()
        val mediaIdColumn = MediaColumns.MEDIA_ID.columnName()
        val uriColumn = MediaColumns.URI.columnName()
        val dateColumn = MediaColumns.DATE_ADDED.columnName()

        cur?.use { cur ->
            while (cur.moveToNext()) {
                val mimeType = cur.getString(cur.getColumnIndex(mimeTypeColumn))
                // The top-level type, for example image from image/jpeg.
                val mediaType = mimeType.split("/").first()

                val mediaId = cur.getString(cur.getColumnIndex(mediaIdColumn))
                val uriString = cur.getString(cur.getColumnIndex(uriColumn))
                val date = cur.getString(cur.getColumnIndex(dateColumn))

                val type: MediaType?
                when (mediaType) {
                    "image" -> {
                        type = MediaType.IMAGE
                    }
                    "video" -> {
                        type = MediaType.VIDEO
                    }
                    else -> {
                        type = null
                    }
                }

                when (type) {
                    MediaType.IMAGE -> {
                        if (imageFileChecker.isImageFile(File(uriString))) {
                            // A null media id throws here.
                            results.add(MediaSummary(mediaId!!, type, Uri.fromFile(File(uriString))))
                        }
                    }
                    MediaType.VIDEO -> {
                        results.add(MediaSummary(mediaId!!, type, Uri.fromFile(File(uriString))))
                    }
                    else -> {}
                }
            }
        }

        return results
    }

    /**
     * Closes the cursor after reading its count; a null cursor gives 0.
     */
    fun countRows(cur: Cursor?): Int {
        return cur?.use { cur ->
            cur.count
        } ?: 0
    }
}

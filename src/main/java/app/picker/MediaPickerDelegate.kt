/*
 * Connects a Flutter method channel to Android camera capture. It checks and requests camera and
 * media-read permissions, launches an image, video or combined capture intent, and replies once
 * the capture finishes. The pending channel result, the media type and the MediaStore URI for the
 * photo are kept in fields, because the reply arrives later through the activity-result or
 * permission-result callback. A capture starts in startCapture and goes through the permission
 * prompt if needed, then through createCaptureIntent, and ends in onActivityResult, which answers
 * the stored result.
 */
package app.picker

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.provider.MediaStore
import app.image.BitmapCodec
import app.media.CameraPermissionStatus
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import androidx.core.content.ContextCompat
import java.io.IOException
import java.text.SimpleDateFormat
import app.media.DurationFormatter
import app.media.VideoThumbnails

/**
 * Listens for both activity results and permission results. A single pendingResult field holds the
 * caller to answer, so each new check or capture replaces the previous one.
 */
class MediaPickerDelegate(
    val activity: Activity
) : PluginRegistry.ActivityResultListener,
    PluginRegistry.RequestPermissionsResultListener {

    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult to recognise this
     * class's own prompt.
     */
    var permissionRequestCode = 0
    /**
     * Set by checkCameraPermission and startCapture, and answered later by onActivityResult or
     * onRequestPermissionsResult.
     */
    var pendingResult: MethodChannel.Result? = null
    /**
     * MediaStore row created by createCaptureIntent and handed to the camera as EXTRA_OUTPUT.
     * onActivityResult reads the photo from it and then deletes it.
     */
    var captureUri: Uri? = null
    val captureRequestCode = 20

    val thumbnailHelper = VideoThumbnails()
    val durationFormatter = DurationFormatter()

    /**
     * Overwritten by every getMissingPermissions call, and read again after a permission grant to
     * rebuild the same kind of intent.
     */
    var mediaType: String = "all"

    /**
     * Replies at once and never prompts. It returns DENIED only when some permission is missing
     * and the system says a rationale for CAMERA should be shown; otherwise it returns ACCEPTED.
     */
    fun checkCameraPermission(result: MethodChannel.Result) {
        pendingResult = result

        try {
            val cameraPermission = getMissingPermissions(activity, mediaType)
            cameraPermission?.let {
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    result.success(CameraPermissionStatus.CAMERA_DENIED.toValue())
                } else {
                    result.success(CameraPermissionStatus.CAMERA_ACCEPTED.toValue())
                }
                return
            }
            result.success(CameraPermissionStatus.CAMERA_ACCEPTED.toValue())
        } catch (e: PermissionException) {
            result.error(e.errorCode, e.message, null)
        }
    }

    /**
     * When permissions are missing, the capture is deferred: onRequestPermissionsResult launches
     * it after a grant.
     */
    fun startCapture(result: MethodChannel.Result, type: String) {
        pendingResult = result

        try {
            val cameraPermissions = getMissingPermissions(activity, type)
            cameraPermissions?.let {
                activity.requestPermissions(cameraPermissions, permissionRequestCode)
                return
            }
            val cameraIntent = createCaptureIntent(type)
            activity.startActivityForResult(cameraIntent, captureRequestCode)
        } catch (e: PermissionException) {
            result.error(e.errorCode, e.message, null)
            return
        }
    }

    /**
     * Returns true only for captureRequestCode, so other listeners still receive their own
     * results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        if (requestCode == captureRequestCode) {
            val bitmapCodec = BitmapCodec()
            var finalResult: Map<String, Any>? = null

            // Any data URI is treated as a video. The image branch is reached only when the
            // returned intent carries no data.
            val videoUri = intent?.data

            if (videoUri != null) {
                finalResult = mutableMapOf<String, Any>("type" to "video")

                // Fetches the file path and the length of the recorded video.
                val cursor = activity.contentResolver.query(
                    videoUri,
                    arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DURATION),
                    null, null, null
                )
                cursor?.use { cursor ->

                    cursor.moveToFirst()
                    val videoPath =
                        cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))
                    val duration =
                        cursor.getDouble(cursor.getColumnIndex(MediaStore.MediaColumns.DURATION))

                    // When no thumbnail can be made, the reply carries only the path and the
                    // duration.
                    val bitmap = thumbnailHelper.createThumbnail(videoPath)

                    val formattedDuration = durationFormatter.formatDuration(duration)

                    val resultMap = if (bitmap != null) {
                        mapOf(
                            "path" to videoPath,
                            "thumbnail" to bitmapCodec.encode(bitmap),
                            "duration" to formattedDuration
                        )
                    } else {
                        mapOf(
                            "path" to videoPath,
                            "duration" to formattedDuration
                        )
                    }

                    finalResult.putAll(resultMap)
                }
                cursor?.close()

                // If the query returns no cursor, the reply contains just "type" to "video".
                pendingResult?.success(finalResult)
            } else if (captureUri != null) {
                // loadBitmap yields null on an IOException, which is sent back as a successful
                // null reply.
                val bitmap = loadBitmap(captureUri!!)

                if (bitmap != null) {
                    val resultMap = mapOf(
                        "type" to "image",
                        "data" to bitmapCodec.encode(bitmap),
                    )
                    pendingResult?.success(resultMap)
                }
                else {
                    pendingResult?.success(null)
                }

            }
            // Drop the MediaStore entry that was inserted for the capture, if there is one (none
            // when the insert failed or the activity was recreated before the result came back).
            captureUri?.let { activity.contentResolver.delete(it, null, null) }
            captureUri = null
        }
        return requestCode == captureRequestCode
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        // An empty grantResults (an interrupted prompt) and any one non-granted entry count as a
        // denial of the whole request.
        if (requestCode == permissionRequestCode) {

            // Starts as denied when the array is empty, so an interrupted prompt is not treated as
            // a grant.
            var accessDenied = grantResults.isEmpty()
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    accessDenied = true
                    break
                }
            }

            if (accessDenied) {
                // Reports the denial through the pending result using the exception's code and
                // message.
                val exception = PermissionDeniedException()
                pendingResult?.error(exception.errorCode, exception.message, null)
                return true
            } else {
                // User accepted the permission
                val intent = createCaptureIntent(mediaType)
                // Uses the mediaType that getMissingPermissions saved before the prompt.
                activity.startActivityForResult(intent, captureRequestCode)
            }
        }
        return true
    }

    /**
     * Also stores mediaType as a side effect. It checks CAMERA plus READ_MEDIA_IMAGES on API 33
     * and above, or READ_EXTERNAL_STORAGE below that, whatever the media type is. For example, on
     * API 34 with the camera granted but images denied, it returns arrayOf(READ_MEDIA_IMAGES).
     * When nothing is missing it returns null rather than an empty array, so callers' ?.let blocks
     * run only when something is missing.
     */
    @Throws(PermissionException::class)
    fun getMissingPermissions(activity: Activity, mediaType: String): Array<String>? {
        this.mediaType = mediaType
        val applicationContext = activity.applicationContext

        val permissions = mutableMapOf<String, String>(
            "camera" to Manifest.permission.CAMERA
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions["read_image"] = Manifest.permission.READ_MEDIA_IMAGES
        } else {
            permissions["read_external_storage"] = Manifest.permission.READ_EXTERNAL_STORAGE
        }

        val missingPermissions = permissions.filter {
            ContextCompat.checkSelfPermission(
                applicationContext,
                it.value
            ) == PackageManager.PERMISSION_DENIED
        }

        return if (missingPermissions.isNotEmpty()) missingPermissions.values.toTypedArray() else null
    }

    /**
     * Uses ImageDecoder from API 28 (above O_MR1), and MediaStore.Images.Media.getBitmap before
     * that. Only an IOException is turned into null.
     */
    fun loadBitmap(uri: Uri): Bitmap? {
        return try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                val source = ImageDecoder.createSource(activity.contentResolver, uri)
                ImageDecoder.decodeBitmap(source)
            } else {
                MediaStore.Images.Media.getBitmap(activity.contentResolver, uri)
            }
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Always inserts a MediaStore image row and assigns captureUri, even when the video intent is
     * returned. For "all", the chooser offers the video intent with the image intent added as an
     * initial option.
     */
    fun createCaptureIntent(mediaType: String): Intent {
        val imageIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val filesList = arrayOf<Parcelable>(imageIntent)

        // The name is "JPEG_" followed by a yyyyMMdd_HHmmss timestamp in the default locale and a
        // trailing underscore.
        captureUri = insertMediaUri(
            "JPEG_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis()) + "_",
            "image/jpeg"
        )
        imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri)

        val videoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)

        val cameraIntent = Intent.createChooser(videoIntent, "Capture Image or Video")

        cameraIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, filesList)

        return when (mediaType) {
            "image" -> imageIntent

            "video" -> videoIntent

            else -> cameraIntent
        }
    }

    /**
     * Inserts a row into the external images collection with the given name and MIME type. It
     * returns null if the insert fails, and that null then becomes the EXTRA_OUTPUT value.
     */
    fun insertMediaUri(fileName: String, mimeType: String): Uri? {
        val values = ContentValues()

        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        return activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    }
}

/*
 * Serves media listing, paged media info and thumbnail requests from Flutter method calls,
 * checking read permissions first. When permissions are missing, each call stores its Result and
 * arguments in shared fields and asks the Activity for them under its own request code;
 * onRequestPermissionsResult then replays the matching operation from those fields. There is one
 * slot for the Result and arguments, so a newer call overwrites an older pending one. Construction
 * also registers the instance as a content observer on the image and video URIs.
 */
package gallery

import androidx.core.content.ContextCompat
import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.Handler
import app.media.MediaType
import app.picker.PermissionException
import app.picker.PickerException
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener

/**
 * Handler() binds to the Looper of the constructing thread, so the instance must be created on a
 * thread that has one, such as the main thread.
 */
class MediaHandler(private val activity: Activity) : ContentObserver(Handler()), RequestPermissionsResultListener {

    private val mediaFetcher = MediaFetcher(activity)
    private val mediaLister = MediaLister(activity)
    /**
     * Index 0 (code 1) replays getMediaInfo, index 1 (code 2) getThumbnail, index 2 (code 3)
     * listMedia.
     */
    private val requestCodes = arrayOf(1, 2, 3)

    private var pendingResult: Result? = null
    private var eventSink: EventSink? = null
    private var mediaType = MediaType.ALL
    private var mediaId: String? = null
    private var displayType = app.media.DisplaySize.SEND

    init {
        // notifyForDescendants is true, so changes to any item URI under these collections reach
        // onChange.
        activity.contentResolver.registerContentObserver(MediaType.IMAGE.contentUri(), true, this)
        activity.contentResolver.registerContentObserver(MediaType.VIDEO.contentUri(), true, this)
    }

    /**
     * Returns every permission for this platform version when any one is denied, else null; on
     * Android 13 with images granted and video denied, the count is 1 and both are returned.
     */
    fun missingPermissions(): Array<String>? {
        val context = activity.applicationContext

        val requestedPermissions =
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mapOf(
                    "read_media_images" to Manifest.permission.READ_MEDIA_IMAGES,
                    "read_media_video" to Manifest.permission.READ_MEDIA_VIDEO,
                )
            } else {
                mapOf(
                    "read_external_storage" to Manifest.permission.READ_EXTERNAL_STORAGE,
                )
            }

        val missingPermissionsCount = requestedPermissions
            .count { ContextCompat.checkSelfPermission(context, it.value) == PackageManager.PERMISSION_DENIED }

        return if (missingPermissionsCount > 0) {
            requestedPermissions.values.toTypedArray()
        } else {
            null
        }
    }

    fun setEventSink(es: EventSink?) {
        eventSink = es
    }

    fun listMedia(result: Result, mediaType: MediaType) {
        this.pendingResult = result
        this.mediaType = mediaType

        try {
            val permissions = missingPermissions()
            if (permissions != null) {
                // The Result is not answered here; onRequestPermissionsResult answers it under
                // code 3 after the user responds.
                activity.requestPermissions(permissions, requestCodes[2])
            } else {
                val mediaList = mediaLister
                    .listMedia(mediaType)
                    .map { it.toMap() }.toList()
                result.success(mediaList)
            }
        } catch (e: PermissionException) {
            // A PermissionException goes to Dart as an error with its own code and message.
            result.error(e.errorCode, e.message, null)
        }
    }

    fun getThumbnail(
        result: Result,
        mediaId: String,
        mediaType: MediaType,
        displayType: app.media.DisplaySize,
        size: Double? = null
    ) {
        // Kept so the item fetched after a permission grant is the one asked for.
        pendingResult = result
        this.mediaId = mediaId
        this.mediaType = mediaType
        this.displayType = displayType
        try {
            val permissions = missingPermissions()
            if (permissions != null) {
                // Code 2 makes the permission callback call fetchMedia with the stored mediaId,
                // mediaType and displayType.
                activity.requestPermissions(permissions, requestCodes[1])
            } else {
                val thumbnail = mediaFetcher.fetchMedia(mediaId, mediaType, displayType)
                // Return result
                result.success(thumbnail.toMap())
            }
        } catch (e: PermissionException) {
            result.error(e.errorCode, e.message, null)
        }
    }

    fun getMediaInfo(
        result: Result,
        mediaType: MediaType,
        index: Int,
        mediaId: String?
    ) {
        pendingResult = result
        this.mediaType = mediaType
        this.mediaId = mediaId

        try {
            val permissions = missingPermissions()
            if (permissions != null) {
                activity.requestPermissions(permissions, requestCodes[0])
            } else {
                // index is not stored, so a replay after a permission grant fetches from index 0
                // with a null id.
                val pagedResult = mediaFetcher.fetchPage(mediaType, index, mediaId)
                result.success(pagedResult.toMap())
            }
        } catch (e: PermissionException) {
            result.error(e.errorCode, e.message, null)
        }
    }

    /**
     * Notify that particular file has been changed
     *
     */
    override fun onChange(selfChange: Boolean, uris: Collection<Uri>, flags: Int) {
        super.onChange(selfChange, uris, flags)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        // Maps each platform permission name to a short key with a granted flag, pairing
        // permissions and grantResults by index; names outside the five listed are dropped.
        val permissionsMap = mutableMapOf<String, Boolean>()
        // Fill permissions with grantResult
        grantResults.forEachIndexed { index, value ->
            val permName =
                when (permissions[index]) {
                    Manifest.permission.READ_EXTERNAL_STORAGE -> "READ_EXTERNAL_STORAGE"
                    Manifest.permission.READ_MEDIA_IMAGES -> "READ_MEDIA_IMAGES"
                    Manifest.permission.READ_MEDIA_VIDEO -> "READ_MEDIA_VIDEO"
                    Manifest.permission.WRITE_EXTERNAL_STORAGE -> "WRITE_EXTERNAL_STORAGE"
                    Manifest.permission.CAMERA -> "CAMERA"
                    else -> null
                }
            if (permName != null) {
                permissionsMap[permName] = value == PackageManager.PERMISSION_GRANTED
            }
        }

        // Check required permissions
        if (permissionsMap.isNotEmpty()) {
            // Either the storage permission or both media permissions must be granted; with
            // READ_MEDIA_IMAGES granted and READ_MEDIA_VIDEO denied this fails, and the branch
            // below reports an error.
            if (permissionsMap["READ_EXTERNAL_STORAGE"] == true ||
                (permissionsMap["READ_MEDIA_IMAGES"] == true && permissionsMap["READ_MEDIA_VIDEO"] == true)
            ) {
                when (requestCode) {
                    requestCodes[0] -> {
                        val pagedResult = mediaFetcher.fetchPage(mediaType, 0, null)
                        pendingResult?.success(pagedResult.toMap())
                    }

                    requestCodes[1] -> {
                        // mediaId holds the non-null id stored by getThumbnail, unless a later
                        // getMediaInfo call replaced it.
                        val thumbnail = mediaFetcher.fetchMedia(mediaId!!, mediaType, displayType)
                        pendingResult?.success(thumbnail.toMap())
                    }

                    requestCodes[2] -> {
                        val mediaArray = mediaLister
                            .listMedia(mediaType)
                            .map { it.toMap() }.toList()
                        pendingResult?.success(mediaArray)
                    }
                }
            } else if (
                permissionsMap["READ_EXTERNAL_STORAGE"] == false ||
                permissionsMap["READ_MEDIA_IMAGES"] == false ||
                permissionsMap["READ_MEDIA_VIDEO"] == false
            ) {
                // Report missing permission error
                val error = PickerException()
                // PickerException is built with no arguments, and its errorCode and message go to
                // the pending Result.
                pendingResult?.error(error.errorCode, error.message, null)
            }
        }

        // true is returned for every request code, including ones not in requestCodes; when
        // grantResults is empty, as after a cancelled dialog, no reply is sent to pendingResult.
        return true
    }
}

/*
 * Connects a Flutter method channel and an event channel to Android camera capture, gallery
 * queries, video playback, app settings and in-memory image edits. Engine attach creates both
 * channels, with method calls served on a background task queue, and activity attach builds the
 * camera, gallery, video and permission helpers and registers them for activity and permission
 * results. onMethodCall dispatches by method name: image edits decode bytes with BitmapCodec,
 * change them with ImageProcessor and encode them back, needing no activity, while most other
 * calls go to a helper or get the picker error while none exists. The sink from onListen is shared
 * with the gallery helper, which receives it when listening starts and whenever a gallery helper
 * is built.
 */
package app.picker

import android.app.Activity
import android.graphics.Rect
import app.image.BitmapCodec
import app.image.ImageProcessor
import gallery.MediaHandler
import app.media.CameraPermissionStatus
import app.media.DisplaySize
import app.media.MediaType
import app.media.MethodName
import app.settings.PermissionChecker
import app.startup.ActivityInitializer
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.StandardMethodCodec

/** Flutter plugin entrypoint for picker, media, and image processing methods. */
class ImagePickerPlugin :
    FlutterPlugin,
    MethodCallHandler,
    EventChannel.StreamHandler,
    ActivityAware {
        /**
         * Used only by the rotate, compress, crop and edit calls, which need no activity and so
         * keep working between detach and reattach.
         */
        val imageProcessor = ImageProcessor()
        val bitmapCodec = BitmapCodec()
        /**
         * This and the four helper fields below are set together on each activity attach and
         * cleared together on each detach.
         */
        var activity: Activity? = null
        var cameraHandler: MediaPickerDelegate? = null
        var galleryHandler: MediaHandler? = null
        var videoLauncher: VideoLauncher? = null
        var permissionChecker: PermissionChecker? = null
        /**
         * Assigned in onAttachedToEngine; reading either channel before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var channel: MethodChannel
        lateinit var eventChannel: EventChannel
        /**
         * Set by onListen and cleared by onCancel; this field is what each newly built gallery
         * helper receives.
         */
        var eventSink: EventChannel.EventSink? = null


        /**
         * Made once per engine attach and handed to the method channel, so onMethodCall runs on
         * this queue rather than the platform thread.
         */
        lateinit var taskQueue: BinaryMessenger.TaskQueue
        companion object {
            /**
             * The Dart side must use these exact names to reach this plugin's handlers.
             */
            private const val CHANNEL = "app/picker"
            private const val EVENT_CHANNEL = "app/event"
        }
  
        override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
            // The queue must exist before the channel is built, since the channel takes it as its
            // fourth argument.
            taskQueue = flutterPluginBinding.binaryMessenger.makeBackgroundTaskQueue()
            channel = MethodChannel(flutterPluginBinding.binaryMessenger, CHANNEL, StandardMethodCodec.INSTANCE, taskQueue)
            channel.setMethodCallHandler(this)


            // Built without a task queue, unlike the method channel above.
            eventChannel =
                EventChannel(
                    flutterPluginBinding.binaryMessenger,
                    EVENT_CHANNEL
                )
            
            eventChannel.setStreamHandler(this)
        }

        override fun onMethodCall(
            call: MethodCall,
            result: Result,
        ) {
            // Each branch matches one MethodName value; any name not listed falls through to
            // notImplemented.
            when {
                call.method == MethodName.CheckCameraPermission.value -> {
                    // Handlers are null until an activity attaches and again after it detaches. In
                    // that window the call is answered with the picker's error.
                    cameraHandler?.checkCameraPermission(result) ?: noActivity(result)
                }
                call.method == MethodName.CheckGalleryPermission.value -> {
                    // Answered like the camera check: accepted when the gallery misses no permission.
                    galleryHandler?.let {
                        // Only a null result counts as accepted; any non-null value, even an empty
                        // collection, maps to CAMERA_DENIED.
                        val status = if (it.missingPermissions() == null) CameraPermissionStatus.CAMERA_ACCEPTED else CameraPermissionStatus.CAMERA_DENIED
                        result.success(status.toValue())
                    } ?: noActivity(result)
                }
                call.method == MethodName.GetMediaFromCamera.value -> {
                    // A missing or non-String argument becomes null through the safe cast and is
                    // answered with InvalidArgumentException before any helper is used.
                    val mediaType = call.arguments as? String
                    if (mediaType == null) {
                        InvalidArgumentException().let {
                            result.error(it.errorCode, it.message, null)
                        }
                        return
                    }

                    cameraHandler?.startCapture(result, mediaType) ?: noActivity(result)
                }
                call.method == MethodName.GetMediaFromGalleryAsset.value -> {
                    // Every map-based call checks for the map first, but keys inside it are cast
                    // with plain as, so a missing or wrongly typed required key throws instead of
                    // returning an error.
                    val args = call.arguments as? Map<*, *>
                    if (args == null) {
                        InvalidArgumentException().let {
                            result.error(it.errorCode, it.message, null)
                        }
                        return
                    }
                    // Optional: a missing or non-String albumId becomes null and is passed on as
                    // null.
                    val albumId = args["albumId"] as? String
                    // Required; absent or non-Int values throw here.
                    val page = args["page"] as Int
                    // Only "image" and "video" are recognised; any other string, such as "any",
                    // selects MediaType.ALL.
                    val mediaType =
                        when (args["mediaType"] as String) {
                            "image" -> MediaType.IMAGE
                            "video" -> MediaType.VIDEO
                            else -> MediaType.ALL
                        }
                    galleryHandler?.getMediaInfo(result, mediaType, page, albumId) ?: noActivity(result)
                }
                call.method == MethodName.GetAllAlbumNamesFromGalleryAsset.value -> {
                    val args = call.arguments as? Map<*, *>
                    if (args == null) {
                        InvalidArgumentException().let {
                            result.error(it.errorCode, it.message, null)
                        }
                        return
                    }
                    val mediaType =
                        when (args["mediaType"] as String) {
                            "image" -> MediaType.IMAGE
                            "video" -> MediaType.VIDEO
                            else -> MediaType.ALL
                        }
                    // Unlike the paged asset query, this call takes only the media type, with no
                    // album or page.
                    galleryHandler?.listMedia(result, mediaType) ?: noActivity(result)
                }
                call.method == MethodName.GetMediaData.value -> {
                    val args = call.arguments as? Map<*, *>
                    if (args == null) {
                        InvalidArgumentException().let {
                            result.error(it.errorCode, it.message, null)
                        }
                        return
                    }
                    val mediaId = args["id"] as String
                    // Unknown strings fall back to DisplaySize.SEND, so "thumb" would be treated
                    // as SEND.
                    val displayType =
                        when (args["displayType"] as String) {
                            "viewer" -> DisplaySize.VIEWER
                            "gallery" -> DisplaySize.GALLERY
                            "gallery_low" -> DisplaySize.GALLERY_LOW
                            else -> DisplaySize.SEND
                        }
                    val mediaType =
                        when (args["mediaType"] as String) {
                            "image" -> MediaType.IMAGE
                            "video" -> MediaType.VIDEO
                            else -> MediaType.ALL
                        }
                    galleryHandler?.getThumbnail(result, mediaId, mediaType, displayType) ?: noActivity(result)
                }
                call.method == MethodName.RotateImage.value -> {
                    val args = call.arguments as? Map<*, *>
                    if (args == null) {
                        InvalidArgumentException().let {
                            result.error(it.errorCode, it.message, null)
                        }
                        return
                    }
                    // Decoding, rotating and encoding all happen synchronously on the task queue,
                    // and the encoded bytes are the only reply.
                    val imageBytes = args["data"] as ByteArray
                    val angle = args["angle"] as Double
                    val originalImage = bitmapCodec.decode(imageBytes)
                    val rotatedImage = imageProcessor.rotate(originalImage, angle)
                    result.success(bitmapCodec.encode(rotatedImage))
                }
                call.method == MethodName.CompressImage.value -> {
                    val args = call.arguments as? Map<*, *>
                    if (args == null) {
                        InvalidArgumentException().let {
                            result.error(it.errorCode, it.message, null)
                        }
                        return
                    }
                    val imageBytes = args["data"] as ByteArray
                    // Passed unchanged to resize; any range rule for quality is up to
                    // ImageProcessor.
                    val quality = args["quality"] as Double
                    val bitmap = bitmapCodec.decode(imageBytes)
                    val resizedImage = imageProcessor.resize(bitmap, quality)
                    result.success(bitmapCodec.encode(resizedImage))
                }
                call.method == MethodName.CropImage.value -> {
                    val args = call.arguments as? Map<*, *>
                    if (args == null) {
                        InvalidArgumentException().let {
                            result.error(it.errorCode, it.message, null)
                        }
                        return
                    }
                    val imageBytes = args["data"] as ByteArray
                    // The Dart side sends origin plus size, while Rect takes left, top, right,
                    // bottom, so right and bottom are computed as x + width and y + height before
                    // truncating; for x = 10.7 and width = 20.6 the rect spans 10 to 31.
                    val x = args["cropX"] as Double
                    val y = args["cropY"] as Double
                    val width = args["cropWidth"] as Double
                    val height = args["cropHeight"] as Double
                    val bitmap = bitmapCodec.decode(imageBytes)
                    val croppedImage =
                        imageProcessor.crop(
                            bitmap,
                            Rect(
                                x.toInt(),
                                y.toInt(),
                                (x + width).toInt(),
                                (y + height).toInt()
                            )
                        )
                    result.success(bitmapCodec.encode(croppedImage))
                }
                call.method == MethodName.EditImage.value -> {
                    val args = call.arguments as? Map<*, *>
                    if (args == null) {
                        InvalidArgumentException().let {
                            result.error(it.errorCode, it.message, null)
                        }
                        return
                    }
                    val imageBytes = args["data"] as ByteArray
                    // Crop values are optional here, unlike in CropImage.
                    val x = args["cropX"] as Double?
                    val y = args["cropY"] as Double?
                    val width = args["cropWidth"] as Double?
                    val height = args["cropHeight"] as Double?
                    val quality = args["quality"] as Double
                    val angle = args["angle"] as Double
                    // Optional and forwarded as null when absent.
                    val systemCompression = args["systemCompression"] as Double?
                    val originalImage = bitmapCodec.decode(imageBytes)
                    // A crop happens only when all four values are present; if any one is missing,
                    // say only cropX, cropY and cropWidth, the rect is null and the other three
                    // are ignored.
                    val cropRect =
                        if (x != null && y != null && width != null && height != null) {
                            Rect(
                                x.toInt(),
                                y.toInt(),
                                (x + width).toInt(),
                                (y + height).toInt()
                            )
                        } else {
                            null
                        }
                    val editedImage =
                        imageProcessor.transform(
                            originalImage,
                            quality,
                            angle,
                            cropRect,
                            systemCompression
                        )
                    result.success(bitmapCodec.encode(editedImage))
                }
                call.method == MethodName.PlayVideo.value -> {
                    // A missing or non-String path is answered with InvalidVideoPathException
                    // rather than the generic argument error.
                    val path = call.arguments as? String
                    if (path == null) {
                        InvalidVideoPathException().let {
                            result.error(it.errorCode, it.message, null)
                        }
                        return
                    }
                    // The result is held by VideoLauncher and answered later, when the viewer
                    // activity returns.
                    videoLauncher?.playVideo(result, path) ?: noActivity(result)
                }
                call.method == MethodName.OpenAppSettings.value -> {
                    // A null checker (no activity) and a false return both end in
                    // SettingsUnavailableException; this branch does not use noActivity.
                    if (permissionChecker?.openAppSettings() == true) {
                        result.success(null)
                    } else {
                        SettingsUnavailableException().let {
                            result.error(it.errorCode, it.message, null)
                        }
                    }
                }
                else -> {
                    result.notImplemented()
                }
            }
        }

        /** Answers a call that needs an activity while none is attached. */
        private fun noActivity(result: Result) =
            PickerException().let { result.error(it.errorCode, it.message, null) }

        /**
         * Runs when the Dart side starts listening on the event channel.
         */
        override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
            // Called when Flutter begins listening
            eventSink = events
            // The galleryHandler that exists now receives the sink; one made later gets it when
            // its activity attaches.
            galleryHandler?.setEventSink(eventSink)
        }

        /**
         * Only the plugin's field is cleared; the current gallery helper is not handed null, but
         * one built at the next attach receives null.
         */
        override fun onCancel(arguments: Any?) {
            // Called when Flutter cancels listening
            eventSink = null
        }

        /**
         * Builds a fresh set of helpers for this activity and registers each with the binding for
         * the results it handles.
         */
        override fun onAttachedToActivity(binding: ActivityPluginBinding) {
            activity = binding.activity
            // Initialize handlers
            activity?.let {
                cameraHandler = MediaPickerDelegate(it)
                galleryHandler = MediaHandler(it)
                videoLauncher = VideoLauncher(it)
                permissionChecker = PermissionChecker(it)
                // Called on every attach and reattach with the new activity.
                ActivityInitializer.initialize(it)
            }
            // The camera helper listens for both activity results and permission results.
            cameraHandler?.also {
                binding.addActivityResultListener(it)
                binding.addRequestPermissionsResultListener(it)
            }
            // Receives the current sink, possibly null, and listens only for permission results.
            galleryHandler?.also {
                it.setEventSink(eventSink)
                binding.addRequestPermissionsResultListener(it)
            }
            // The video launcher needs only activity results; the permission checker registers no
            // listener.
            videoLauncher?.also { binding.addActivityResultListener(it) }
        }

        /**
         * Repeats the full attach sequence, so new helper instances replace the ones built before
         * the configuration change.
         */
        override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
            activity = binding.activity
            // Re-initialize handlers
            activity?.let {
                cameraHandler = MediaPickerDelegate(it)
                galleryHandler = MediaHandler(it)
                videoLauncher = VideoLauncher(it)
                permissionChecker = PermissionChecker(it)
                ActivityInitializer.initialize(it)
            }
            cameraHandler?.also {
                binding.addActivityResultListener(it)
                binding.addRequestPermissionsResultListener(it)
            }
            galleryHandler?.also {
                it.setEventSink(eventSink)
                binding.addRequestPermissionsResultListener(it)
            }
            videoLauncher?.also { binding.addActivityResultListener(it) }
        }

        /**
         * Dropping every handler and the activity keeps the detached Activity from being held by
         * this plugin. Method calls that need a handler then find null and get the picker's error.
         */
        override fun onDetachedFromActivity() {
            // Clear handlers
            cameraHandler = null
            galleryHandler = null
            videoLauncher = null
            permissionChecker = null
            activity = null
        }

        /**
         * Same clearing as a full detach; calls arriving before reattach get the picker error.
         */
        override fun onDetachedFromActivityForConfigChanges() {
            // Clear handlers for config changes
            cameraHandler = null
            galleryHandler = null
            videoLauncher = null
            permissionChecker = null
            activity = null
        }

        /**
         * Both handlers are cleared here, so the channels no longer hold this plugin or its sink.
         */
        override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        // Clearing the handlers here leaves the channels holding no reference to this plugin.
        channel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
    }
}

/*
 * Drives the picker plugin as the Dart side does: each call goes over the "app/picker" channel of
 * MainActivity's Flutter engine, and the answer lands in a Reply. Some calls need the user:
 * permission prompts, camera capture and the video viewer. Those are sent with wait = false. The
 * test then finds the prompt or started intent through the shadow activity, feeds back a result
 * and settles until the Reply is done. Media rows come from a TestMediaStore registered before the
 * activity is built. Native graphics mode lets real bitmaps be encoded and measured.
 */
package com.dalrinex.digitalpage.picker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import android.provider.Settings
import com.dalrinex.digitalpage.MainActivity
import com.dalrinex.digitalpage.settle
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/**
 * Method calls on "app/picker", sent as the Dart side sends them to MainActivity's engine.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PickerPluginTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Built again in setUp for every test.
     */
    private lateinit var activity: MainActivity
    private lateinit var media: TestMediaStore

    /**
     * Written from the result callback and read by the test thread, so each field is volatile.
     * done is set last in every callback, so once it reads true the other field is already set.
     */
    class Reply {
        @Volatile var value: Any? = null
        @Volatile var error: String? = null
        @Volatile var notImplemented = false
        @Volatile var done = false
    }

    @Before
    fun setUp() {
        // Registered before the activity is built, so it is in place for every call the engine
        // makes.
        media = Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Sends a call; wait = false leaves the answer to come later, after the host acts. */
    private fun call(method: String, arguments: Any?, wait: Boolean = true): Reply {
        val reply = Reply()
        // invokeMethod on the DartExecutor sends the call into the platform side as if Dart had
        // made it. The anonymous Result records whichever outcome the plugin gives.
        activity.flutterEngine.dartExecutor.invokeMethod("app/picker", method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) { reply.value = result; reply.done = true }
            // Only the error code is kept; the message and details are dropped.
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply.error = errorCode; reply.done = true }
            override fun notImplemented() { reply.notImplemented = true; reply.done = true }
        })
        // With wait = false the Reply comes back not yet done, and the test must settle on it
        // later.
        if (wait) settle { reply.done }
        return reply
    }

    private fun jpeg(width: Int, height: Int): ByteArray {
        // A solid-colour bitmap at quality 100, so the bytes decode back to exactly width by
        // height.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        return java.io.ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()
    }

    /**
     * Gives (width, height) of the answered bytes. The answer must be a ByteArray that
     * BitmapFactory can decode.
     */
    private fun size(bytes: Any?): Pair<Int, Int> =
        BitmapFactory.decodeByteArray(bytes as ByteArray, 0, bytes.size).let { it.width to it.height }

    /**
     * Files go under cacheDir. Parent directories are created so names such as
     * "Harbour/sunset.jpg" work.
     */
    private fun file(name: String, bytes: ByteArray) = File(context.cacheDir, name).apply { parentFile!!.mkdirs(); writeBytes(bytes) }

    private fun grant(vararg permissions: String) = shadowOf(context).grantPermissions(*permissions)

    /** The activity the plugin started for a result with this action (a permission prompt may come first). */
    private fun startedForResult(action: String): ShadowActivity.IntentForResult {
        // Drains the queue of activities started for a result and drops those with other actions,
        // such as a permission screen. Dropped intents are consumed and cannot be read again.
        // settle repeats the drain until a match turns up.
        var found: ShadowActivity.IntentForResult? = null
        settle {
            while (found == null) {
                val next = shadowOf(activity).nextStartedActivityForResult ?: break
                if (next.intent.action == action) found = next
            }
            found != null
        }
        return found!!
    }

    @Test
    fun imageBytesAreRotatedCompressedCroppedAndEdited() {
        val image = jpeg(40, 20)
        // A 40x20 image turned 90 degrees comes back 20x40.
        assertEquals(20 to 40, size(call("rotateImage", mapOf("data" to image, "angle" to 90.0)).value))
        // Quality 0.5 is expected to halve each side: 40x20 becomes 20x10.
        assertEquals(20 to 10, size(call("compressImage", mapOf("data" to image, "quality" to 0.5)).value))
        val crop = mapOf("cropX" to 5.0, "cropY" to 2.0, "cropWidth" to 10.0, "cropHeight" to 8.0)
        // A 10x8 box taken at (5, 2) inside the 40x20 image.
        assertEquals(10 to 8, size(call("cropImage", crop + ("data" to image)).value))
        // Scaled by half to 20x10, turned to 10x20, cropped to 5x10, then halved again.
        val edit = mapOf("data" to image, "quality" to 0.5, "angle" to 90.0, "cropX" to 0.0, "cropY" to 0.0,
            "cropWidth" to 5.0, "cropHeight" to 10.0, "systemCompression" to 0.5)
        assertEquals(2 to 5, size(call("editImage", edit).value))
        // Quality 1.0, angle 0 and no crop keys leave the size at 40x20.
        assertEquals(40 to 20, size(call("editImage", mapOf("data" to image, "quality" to 1.0, "angle" to 0.0)).value))
    }

    @Test
    fun wrongArgumentsAnswerWithThePluginsErrors() {
        // Arguments of the wrong type (a string or a number instead of a map) and a null video
        // path each get the plugin's own error code. An unknown method gets notImplemented.
        assertEquals("invalid_argument", call("rotateImage", "not a map").error)
        assertEquals("invalid_argument", call("getMediaFromCamera", 5).error)
        assertEquals("invalid_video_path", call("playVideo", null).error)
        assertTrue(call("deleteEverything", null).notImplemented)
        // With no activity attached, a call that needs one is answered with the picker's error.
        activity.flutterEngine.plugins.detachFromActivity()
        assertEquals("picker_error", call("checkCameraPermission", null).error)
    }

    @Test
    fun galleryListsPagesAlbumsAndScaledItems() {
        // Before any grant the gallery check answers "denied".
        assertEquals("denied", call("checkGalleryPermission", null).value)
        val older = media.add(file("a.jpg", jpeg(400, 200)), "image/jpeg", 100, "Camera")
        // An item asked for before the grant is answered once the prompt grants it.
        val early = call("getMediaData", mapOf("id" to older, "displayType" to "gallery", "mediaType" to "image"), wait = false)
        // Waits until the pending call has made the plugin request permissions.
        settle { shadowOf(activity).lastRequestedPermission != null }
        val prompt = shadowOf(activity).lastRequestedPermission
        grant(*prompt.requestedPermissions)
        // An IntArray of zeros reports every permission as PERMISSION_GRANTED, which is 0.
        activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, IntArray(prompt.requestedPermissions.size))
        settle { early.done }
        // The 400x200 image answers 100 wide; the gallery item below shows how.
        assertEquals(100, (early.value as Map<*, *>)["width"])
        assertEquals("accepted", call("checkGalleryPermission", null).value)
        // A duration of 3,725,000 ms, which is 3,725 s.
        val video = media.add(file("v.mp4", ByteArray(16)), "video/mp4", 150, "Camera", duration = 3_725_000)
        val newest = media.add(file("b.jpg", jpeg(40, 40)), "image/jpeg", 200, "Screenshots")
        // Eight zero bytes under an image MIME type, dated 50, so it cannot be decoded.
        media.add(file("broken.jpg", ByteArray(8)), "image/jpeg", 50, "Camera")

        val page = call("getMediaFromGalleryAsset", mapOf("albumId" to null, "page" to 0, "mediaType" to "all")).value as Map<*, *>
        // totalCount counts all four rows, the broken one included, while results lists only
        // three.
        assertEquals(4, page["totalCount"])
        // Newest first; the file that is no image is left out.
        assertEquals(listOf(newest, video, older), (page["results"] as List<*>).map { (it as Map<*, *>)["id"] })
        // The album id is the bucket_id that TestMediaStore.add stores,
        // bucket.hashCode().toString().
        val album = call("getMediaFromGalleryAsset", mapOf("albumId" to "Screenshots".hashCode().toString(), "page" to 0, "mediaType" to "image")).value as Map<*, *>
        assertEquals(listOf(newest), (album["results"] as List<*>).map { (it as Map<*, *>)["id"] })

        // A file at the storage root has no album name.
        media.add(file("root.jpg", jpeg(4, 4)), "image/jpeg", 60, null)
        val albums = call("getAllAlbumNamesFromGalleryAsset", mapOf("mediaType" to "image")).value as List<*>
        // The expected order follows each album's newest image: Screenshots at 200, Camera at 100,
        // the root file at 60.
        assertEquals(listOf("Screenshots", "Camera", ""), albums.map { (it as Map<*, *>)["name"] })

        // A gallery image is decoded 200 wide, then halved.
        val item = call("getMediaData", mapOf("id" to older, "displayType" to "gallery", "mediaType" to "image")).value as Map<*, *>
        assertEquals(listOf("image", 100, 50), listOf(item["type"], item["width"], item["height"]))
        // path is a URI string whose file exists on disk.
        assertTrue(File(android.net.Uri.parse(item["path"] as String).path!!).exists())
        // An unknown id is answered with the engine's error.
        assertEquals("error", call("getMediaData", mapOf("id" to "999", "displayType" to "gallery", "mediaType" to "image")).error)

        // Two images of one name in two albums keep a copy each.
        val harbour = media.add(file("Harbour/sunset.jpg", jpeg(40, 20)), "image/jpeg", 300, "Harbour")
        val receipts = media.add(file("Receipts/sunset.jpg", jpeg(20, 40)), "image/jpeg", 310, "Receipts")
        // displayType "send" makes a copy. After a second image of the same name, the first copy
        // is still 40x20, not the 20x40 of the second.
        val first = call("getMediaData", mapOf("id" to harbour, "displayType" to "send", "mediaType" to "image")).value as Map<*, *>
        call("getMediaData", mapOf("id" to receipts, "displayType" to "send", "mediaType" to "image"))
        assertEquals(40 to 20, size(File(android.net.Uri.parse(first["path"] as String).path!!).readBytes()))

        // Metadata is keyed by the cacheDir path that file("v.mp4") wrote, which is also the row's
        // _data.
        val source = DataSource.toDataSource(File(context.cacheDir, "v.mp4").path)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000")
        val frame = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888)
        // A frame is registered at -1, at 0 and at 1,862,500,000 µs, which is half of 3,725,000
        // ms. Whichever of these the plugin asks for returns the 64x32 frame.
        for (time in listOf(-1L, 0L, 1_862_500_000L)) ShadowMediaMetadataRetriever.addFrame(source, time, frame)
        val clip = call("getMediaData", mapOf("id" to video, "displayType" to "viewer", "mediaType" to "video")).value as Map<*, *>
        // 3,725 s is 1 h 2 min 5 s, so the duration shows hours.
        assertEquals("01:02:05", clip["duration"])
        // The 64x32 frame comes back as a 32x16 thumbnail, half on each side.
        assertEquals(32 to 16, size(clip["thumbnail"]))
    }

    @Test
    fun cameraAsksForPermissionThenAnswersTheCapturedImageOrVideo() {
        // A capture result that reaches a recreated activity, with no capture of its own, is dropped.
        activity.flutterEngine.plugins.onActivityResult(20, Activity.RESULT_OK, null)
        // Before the rationale flag is set, the camera check answers "accepted".
        assertEquals("accepted", call("checkCameraPermission", null).value)
        // Once Robolectric reports that a rationale should be shown for CAMERA, the same check
        // answers "denied".
        shadowOf(context.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        assertEquals("denied", call("checkCameraPermission", null).value)

        val image = call("getMediaFromCamera", "image", wait = false)
        settle { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        // CAMERA must be among the requested permissions; all of them are granted.
        assertTrue(Manifest.permission.CAMERA in request.requestedPermissions)
        grant(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        val capture = startedForResult(MediaStore.ACTION_IMAGE_CAPTURE)
        // The capture intent carries the output URI. The test writes a 30x10 JPEG there, as a
        // camera app would.
        val output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri::class.java)!!
        context.contentResolver.openOutputStream(output)!!.use { it.write(jpeg(30, 10)) }
        // RESULT_OK with null data; the answer is read from the output URI written above.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
        settle { image.done }
        assertEquals("image", (image.value as Map<*, *>)["type"])
        assertEquals(30 to 10, size((image.value as Map<*, *>)["data"]))

        val video = call("getMediaFromCamera", "video", wait = false)
        // Permission is already granted, so the capture intent is expected straight away.
        val recording = startedForResult(MediaStore.ACTION_VIDEO_CAPTURE)
        // The row is added while the recording intent is open, with 65,000 ms, which is 1 min 5 s.
        val id = media.add(file("rec.mp4", ByteArray(16)), "video/mp4", 300, "Camera", duration = 65_000)
        shadowOf(activity).receiveResult(recording.intent, Activity.RESULT_OK,
            Intent().setData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(id).build()))
        settle { video.done }
        val recorded = video.value as Map<*, *>
        // The answer gives the row's _data path and, under an hour, a mm:ss duration.
        assertEquals(listOf("video", File(context.cacheDir, "rec.mp4").path, "01:05"), listOf(recorded["type"], recorded["path"], recorded["duration"]))
    }

    @Test
    fun videoPlaysUntilTheViewerReturnsAndSettingsOpen() {
        val clip = file("clip.mp4", ByteArray(16))
        val play = call("playVideo", clip.path, wait = false)
        val viewer = startedForResult(Intent.ACTION_VIEW)
        assertEquals("video/*", viewer.intent.type)
        assertEquals("com.dalrinex.digitalpage.image_picker_library_flutter.fileprovider", viewer.intent.data!!.authority)
        // The call stays open until the viewer returns a result.
        assertTrue(!play.done)
        shadowOf(activity).receiveResult(viewer.intent, Activity.RESULT_OK, null)
        settle { play.done }

        // openAppSettings answers null at once and starts the settings screen with a plain start,
        // read through nextStartedActivity.
        assertEquals(null, call("openAppSettings", null).value)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.dalrinex.digitalpage", settings.dataString)
    }
}

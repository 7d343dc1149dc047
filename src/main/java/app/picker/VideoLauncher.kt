/*
 * Opens a local video file in an external viewer through a FileProvider content URI and keeps the
 * Flutter result until that viewer returns. playVideo stores the result and launches the intent
 * for a result, and onActivityResult answers it when its request code comes back.
 */
package app.picker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.io.File

/** Launches external video viewers for local video paths. */
class VideoLauncher(
    val activity: Activity,
) : PluginRegistry.ActivityResultListener {
    /**
     * Holds the result of the latest playVideo call; a second call replaces it.
     */
    var pendingResult: MethodChannel.Result? = null
    /**
     * Compared in onActivityResult to pick out this launcher's result among those sent to all
     * listeners on the binding.
     */
    val requestCode = 10

    fun createVideoIntent(
        context: Context,
        path: String,
    ): Intent {
        val uri = Uri.parse(path)
        val file = File(uri.getPath())
        // getUriForFile throws IllegalArgumentException unless the file lies under a path
        // configured for this authority.
        val contentUri: Uri =
            FileProvider.getUriForFile(
                context,
                activity.applicationContext.packageName + ".image_picker_library_flutter.fileprovider",
                file,
            )
        val intent = Intent(Intent.ACTION_VIEW, contentUri)
        intent.setDataAndType(contentUri, "video/*")
        // Lets the receiving app read the content URI without its own storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return intent
    }

    fun playVideo(
        result: MethodChannel.Result,
        videoPath: String,
    ) {
        pendingResult = result
        val context = activity.applicationContext

        val intent = createVideoIntent(context, videoPath)
        activity.startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
    ): Boolean {
        // Any result code, including cancel, is answered with success(null).
        if (requestCode == this.requestCode) {
            // Return success to Flutter when video viewer closes
            pendingResult?.success(null)
        }

        // Returning false for other codes lets the other result listeners handle them.
        return requestCode == this.requestCode
    }
}

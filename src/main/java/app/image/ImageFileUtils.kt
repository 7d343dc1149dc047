/*
 * Names cached picker images inside the cache's picker folder. The sha1Hex of the full source path
 * keeps same-named files apart, so a/x.png and b/x.png map to different x_<hash>.jpg files.
 */
package app.image

import android.content.Context
import app.util.sha1Hex
import java.io.File

/**
 * Where the picker keeps the images it decodes and scales.
 */
object ImageFileUtils {
    fun directory(context: Context): File = File(context.cacheDir, "picker")

    /** The copy of the image at sourcePath, named after its file and the hash of its whole path. */
    fun imagePathFor(context: Context, sourcePath: String): String =
        File(directory(context), File(sourcePath).nameWithoutExtension + "_" + sourcePath.sha1Hex() + ".jpg").path
}

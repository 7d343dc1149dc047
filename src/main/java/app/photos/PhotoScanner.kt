/*
 * Queries the external MediaStore for images added after a cutoff and returns them newest first,
 * each as a JSON string. queryPhotos builds a Photo from each cursor row, skips paths that
 * isInDigitalPage matches and serializes the rest with toJson. The scan returns null instead of a
 * list when storage permission is missing, nothing matches, more than maxCount rows match, or the
 * running size passes maxTotalSize.
 */
package app.photos

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import app.util.PermissionUtilsHolder
import org.json.JSONException
import org.json.JSONObject
import java.io.File

class PhotoScanner(
    private val context: Context,
    private val contentResolver: ContentResolver,
    private val addedAfter: Long
) {
    /**
     * 500 MiB, or 524,288,000 bytes, compared against the running sum of SIZE values.
     */
    private val maxTotalSize = 500*1024*1024
    private val maxCount = 30

    fun queryPhotos(): List<String>? {
        if (!PermissionUtilsHolder.hasStoragePermissions(context)) return null

        var cursor: Cursor? = null
        val result: MutableList<String> = ArrayList()
        try {
            val projection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.SIZE
            )

            // The cutoff is bound as a ? argument, so only rows strictly newer than addedAfter
            // pass.
            val selection = MediaStore.Images.Media.DATE_ADDED + " > ?"

            val selectionArgs = arrayOf(addedAfter.toString())

            val sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC"
            cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                sortOrder
            )
            if (cursor == null || cursor.count < 1) {
                return null
            }

            // Counted before DigitalPage filtering, so 31 matching rows give null even if every
            // one would be skipped.
            if (cursor.count > maxCount) {
                readLastAddedTime(cursor)
                return null
            }

            var totalSize = 0
            while (cursor.moveToNext()) {
                val sourcePath =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // Skipped rows are neither returned nor counted toward totalSize.
                if (isInDigitalPage(sourcePath)) {
                    continue
                }

                val id =
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                val uri =
                    Uri.fromFile(File(sourcePath))
                val dateAdded =
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED))

                val photo = Photo(id, uri, sourcePath, dateAdded)
                result.add(toJson(photo))

                val photoSize =
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE))

                // The photo is already in result when the limit is crossed: for example, 300 MiB
                // then 250 MiB makes 550 MiB, and null is returned.
                totalSize += photoSize.toInt()
                if (totalSize > maxTotalSize) {
                    readLastAddedTime(cursor)
                    return null
                }
            }
        } catch (e: Exception) {
            // Return whatever was collected before the failure.
        } finally {
            cursor?.close()
        }
        return result
    }

    // Reads the newest date_added value; the value itself is not used.
    private fun readLastAddedTime(cursor: Cursor?) {
        if (cursor == null || cursor.count < 1) return

        val requireContext = context.applicationContext
        // Row 0 holds the newest addition because of the DESC sort order.
        if (!cursor.moveToFirst()) return

        val addedTime =
            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED))
    }

    private fun isInDigitalPage(path: String): Boolean {
        // Plain prefix match against the external storage root plus DCIM/DigitalPage.
        return path.startsWith(
            Environment.getExternalStorageDirectory()
                .path + File.separator + Environment.DIRECTORY_DCIM + File.separator + "DigitalPage"
        )
    }

    private fun toJson(photo: Photo): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("id", photo.id)
            // The Uri is not a JSON type, so it is written in its string form.
            jsonObject.put("uri", photo.uri)
            jsonObject.put("sourcePath", photo.sourcePath)
            jsonObject.put("addedTimeInSecond", photo.addedTimeInSecond)
        } catch (e: JSONException) {
            // On failure, the returned object keeps whichever fields were put before it.
            e.printStackTrace()
        }
        return jsonObject.toString()
    }
}

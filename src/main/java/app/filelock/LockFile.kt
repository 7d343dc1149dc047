/*
 * Holds an exclusive OS lock on a sibling file named after the target plus ".lck", creating parent
 * directories as needed.
 */
package app.filelock

import java.io.File
import java.io.FileOutputStream
import java.nio.channels.FileChannel

class LockFile(filename: String) {
    private val lockPath: String = "$filename.lck"
    private var channel: FileChannel? = null

    fun acquire() {
        // Acquiring while the lock is already held does nothing.
        if (channel == null) {
            try {
                val file = File(lockPath)
                file.parentFile?.mkdirs()

                val outStream = FileOutputStream(file)
                channel = outStream.channel
                // lock() blocks until no other process holds the lock; closing the channel in
                // release drops it.
                channel?.lock()
            } catch (e: Throwable) {
                channel?.close()
                channel = null

                throw IllegalStateException("Unable to lock file: '$lockPath'.", e)
            }
        }
    }

    fun release() {
        if (channel == null) {
            return
        }

        try {
            channel!!.close()
        } finally {
            channel = null
        }
    }
}
